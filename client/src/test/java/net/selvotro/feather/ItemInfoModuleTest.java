package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Item Info, whose HUD element its RendererBinding names (as Direction's, Keystrokes' and Jump
 * Reset's do), enabled under the host: its load at the start builds its layout around that element,
 * and the modules after it in the registry load too (Custom Chat, whose chat HUD takes the line).
 */
class ItemInfoModuleTest {

    @Test
    void theStartLoadsItemInfoAndTheModulesAfterIt() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat hello\nwait chat received: <Player> hello\nquit\n", "3",
                Map.of("feather/configuration", "{\"iteminfo\":{\"enabled\":\"true\"},\"customchat\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertFalse(out.contains("CLIENT_STARTED failed"), out);
        assertTrue(out.contains("[host] chat received: <Player> hello (chat HUD net.selvotro.feather.CustomChatHud)"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
