/*
 * Writes client trace lines only when the system property mcpvp.debugTrace is set. Each line
 * carries the count of onTick calls and a running event id, and both are reset by onJoin. Helpers
 * build readable text about the player argument, its food state, the item in a given hand, and its
 * numbers.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.apache.logging.log4j.Logger;

/** Trace logger for client runs (enable with -Dmcpvp.debugTrace=true). */
public final class DebugLog {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ClientEventTrace");
    /**
     * Read once when the class loads; Boolean.getBoolean is true only for the text "true",
     * ignoring case, so setting the property later has no effect.
     */
    private static final boolean ENABLED = Boolean.getBoolean("mcpvp.debugTrace");

    private static final AtomicLong eventId = new AtomicLong();
    private static long tickCount = 0;

    private DebugLog() {}

    public static boolean enabled() {
        return ENABLED;
    }

    public static void onJoin(class_310 client) {
        // The reset happens even when tracing is off, so after a join the first printed line shows
        // tick 0 and id 0.
        eventId.set(0);
        tickCount = 0;
        // Prints "unknown" when field_1724 is null.
        log("LIFECYCLE", "JOIN", "player=" + (client.field_1724 == null ? "unknown" : client.field_1724.method_5477().getString()));
    }

    public static void onDisconnect() {
        log("LIFECYCLE", "DISCONNECT", "connection closed");
    }

    public static void onTick(class_310 client) {
        if (!ENABLED) return;
        tickCount++;
    }

    public static void log(String category, String event, String details) {
        if (!ENABLED) return;
        LOGGER.info(
                "[CLIENT TRACE tick={} id={}][{}] {} | {}",
                tickCount,
                eventId.getAndIncrement(),
                category,
                event,
                details == null ? "" : details);
    }

    public static String describePlayer(class_1657 player, class_1268 hand) {
        class_1702 food = player.method_7344();
        // With a null hand the stack is class_1799.field_8037, and the hand and item text is left
        // out of the result.
        class_1799 stack = hand == null ? class_1799.field_8037 : player.method_5998(hand);
        // The item text is the class_7923.field_41178.method_10221 value joined by "x" to
        // method_7947's count, or "none" when method_7960 is true.
        String item = stack.method_7960()
                ? "none"
                : String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())) + "x" + stack.method_7947();
        return "player="
                + player.method_5477().getString()
                + (hand == null ? "" : ", hand=" + hand + ", item=" + item)
                + ", "
                + describeFood(food)
                + ", health="
                + formatFloat(player.method_6032())
                + ", using="
                + player.method_6115()
                + ", useRemaining="
                + player.method_6014();
    }

    public static String describeFood(class_1702 food) {
        float exhaustion = food.field_7752;
        return "food="
                + food.method_7586()
                + ", saturation="
                + formatFloat(food.method_7589())
                + ", exhaustion="
                + formatFloat(exhaustion);
    }

    private static String formatFloat(float value) {
        // Locale.ROOT keeps '.' as the decimal point whatever the user's locale; 19.5f becomes
        // "19.500".
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
