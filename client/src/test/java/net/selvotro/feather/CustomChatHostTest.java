package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Custom Chat under the host, enabled as the mod settings save it: at the start it puts its own chat HUD in the game's
 * place, and a line the player sends comes back into it and reaches the program's chat on the next frame. With its
 * translation on, a chat line's Translate button in the chat screen has the translator's replacement translate the line,
 * and the translated line is added to the chat.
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

    @Test
    void theTranslateButtonPutsTheTranslatedLineInTheChat() throws Exception {
        // The Translate button shows while the pointer is over the last line (move), and the click presses it.
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                chat hello
                wait chat received: <Player> hello
                key T
                wait Screen AFTER_INIT: net.minecraft.class_408
                move 100 435
                move 300 435
                click 300 435
                wait \\[chat HUD\\] .*Translated
                quit
                """, "3", Map.of("feather/configuration", "{\"customchat\":{\"enabled\":\"true\",\"doWishTranslation\":\"true\",\"language\":\"german\"}}"));
        String out = run.out();

        assertTrue(out.contains("[translator] auto -> de: <Player> hello -> [de] <Player> hello"), out);
        assertTrue(out.lines().anyMatch(line -> line.startsWith("[chat HUD] ") && line.contains("[Translated] ") && line.endsWith("[de] <Player> hello")), out);
        assertEquals(0, run.exitCode(), out);
    }
}
