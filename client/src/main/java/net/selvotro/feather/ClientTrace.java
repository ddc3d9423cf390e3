package net.selvotro.feather;

import net.minecraft.class_1268;
import net.minecraft.class_1657;

import org.apache.logging.log4j.Logger;

/**
 * Diagnostic trace of client-side events, one line per event as "category/event: details".
 * Off unless the WISH_CLIENT_TRACE debug flag is set.
 */
public final class ClientTrace {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ClientTrace");
    private static final boolean ENABLED = DebugConfig.getBoolean("WISH_CLIENT_TRACE");

    private ClientTrace() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    public static void log(String category, String event, String details) {
        if (ENABLED) {
            LOGGER.info("{}/{}: {}", category, event, details);
        }
    }

    /** The player's entity id and UUID and the hand in use, for a trace line. */
    public static String describePlayer(class_1657 player, class_1268 hand) {
        return "player=" + player.method_5628() + "/" + player.method_5667() + ", hand=" + hand;
    }
}
