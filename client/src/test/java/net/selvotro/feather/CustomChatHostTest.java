package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Custom Chat under the host, enabled as the mod settings save it: at the start it puts its own chat HUD in the game's
 * place, and a line the player sends comes back into it and reaches the program's chat on the next frame.
 */
class CustomChatHostTest {

    @Test
    void aSentLineComesBackIntoTheProgramsChat() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat hello\nwait chat received: <Player> hello\nquit\n", "3",
                Map.of("feather/configuration", "{\"customchat\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] chat received: <Player> hello (chat HUD net.selvotro.feather.CustomChatHud)"), out);
        assertTrue(out.contains("[host] done\n"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
