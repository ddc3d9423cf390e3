package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An emote chosen on the emote wheel under the host (its key held over the wheel's top slot, where the one owned emote
 * sits) goes over the open Redstone link, which the backend's stand-in reads, poses the player, and the game's thread lives on.
 */
class EmoteLinkTest {

    @Test
    void aChosenEmoteReachesTheLink() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nclick 427 100\nkey G\nwait emoteExecute wave\n" + "\n".repeat(15) + "state\nquit\n", "3",
                Map.of("feather/configuration", "{\"emotes\":{\"enabled\":\"true\",\"keybind\":\"71\",\"keybindDefaultMigrated\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[backend] Redstone link of Player <- emoteExecute wave"), out);
        // the emote's animation (the launcher's Wave) raises the player model's right arm
        java.util.regex.Matcher arm = java.util.regex.Pattern.compile("player model right arm roll (-?\\d+)").matcher(out);
        assertTrue(arm.find() && Integer.parseInt(arm.group(1)) > 90, out);
        assertTrue(out.contains("[host] done\n"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
