package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An emote chosen on the emote wheel under the host (its key held over the wheel's top slot, where the one owned emote
 * sits) goes over the open Redstone link, which the backend's stand-in reads, and the game's thread lives on.
 */
class EmoteLinkTest {

    @Test
    void aChosenEmoteReachesTheLink() throws Exception {
        StartTest.Result run = StartTest.runHost("join\n" + "\n".repeat(60) + "click 427 100\n\nkey G\n" + "\n".repeat(30) + "quit\n", "3",
                Map.of("feather/configuration", "{\"emotes\":{\"enabled\":\"true\",\"keybind\":\"71\",\"keybindDefaultMigrated\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[backend] Redstone link of Player <- emoteExecute wave"), out);
        assertTrue(out.contains("[host] done\n"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
