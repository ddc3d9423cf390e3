package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_310;
import net.selvotro.fdiscord.Discord;
import net.selvotro.fdiscord.activity.Activity;
import net.selvotro.fdiscord.activity.ActivityManager;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The Discord presence: the activity the module hands to Discord on its periodic refresh, from the
 * client's own state or from what the server sends.
 */
@ExtendWith(HudRendererBinding.class)
class DiscordPresenceTest {

    private static final class_310 client = new class_310();

    private DiscordPresence presence;

    /** The scheduler ticks, as WishMod.start registers it. */
    @BeforeAll
    static void startScheduler() {
        new TaskScheduler(client).registerTickListener();
    }

    @BeforeEach
    void loadPresence() {
        presence = new DiscordPresence(client, new ServerDetector());
        presence.setMaterial(DiscordPresence.class.getDeclaredAnnotation(ThemeBinding.class));
        presence.setConfig(SettingFactory.INSTANCE.create(DiscordPresence.DiscordSettings.class, Map.of("showVersion", "false"), null).parse());
        new ModuleLoader(null, null, null, null).load(presence);
    }

    /** The activity Discord was last given, once a refresh has come round; read from the Discord binding's stand-in. */
    private Activity refreshed(Activity previous) throws Exception {
        for (int i = 0; i < 400; i++) {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);
            Activity activity = sentActivity();
            if (activity != null && activity != previous) {
                return activity;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no activity was sent");
    }

    private Activity sentActivity() throws Exception {
        Field discordField = DiscordPresence.class.getDeclaredField("discord");
        discordField.setAccessible(true);
        Discord discord = (Discord) discordField.get(presence);
        if (discord == null) {
            return null;
        }
        Field activityField = ActivityManager.class.getDeclaredField("activity");
        activityField.setAccessible(true);
        return (Activity) activityField.get(discord.getActivityManager());
    }

    @Test
    void outsideAnyWorldThePresenceShowsTheMainMenu() throws Exception {
        Activity activity = refreshed(null);

        assertEquals("Main Menu", activity.getState());
        assertNull(activity.getDetails());
        assertNull(activity.getAssets().getSmallImage());
    }

    @Test
    void whatTheServerSendsReplacesTheClientsOwnText() throws Exception {
        Activity first = refreshed(null);
        String longDetails = "x".repeat(200);
        presence.setServerActivity(new S2CSetDiscordActivity(new SimpleMessageBuffer()
                .writeBoolean(true).writeString("lobby-icon")
                .writeBoolean(false)
                .writeBoolean(true).writeString("In the lobby")
                .writeBoolean(true).writeString(longDetails)
                .writeBoolean(false).writeBoolean(false).writeBoolean(false).writeBoolean(false)));

        Activity activity = refreshed(first);

        assertEquals("In the lobby", activity.getState());
        // Discord takes at most 127 characters a field.
        assertEquals(longDetails.substring(0, 127), activity.getDetails());
        assertEquals("lobby-icon", activity.getAssets().getLargeImage());
        assertEquals(first.getAssets().getLargeImage(), activity.getAssets().getSmallImage());
    }
}
