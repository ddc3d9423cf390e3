package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The game's chat key under the host: T in a world opens the game's chat screen, where Custom Chat's calculator (the
 * program's mixin on the chat screen) takes a sent expression and answers it in the chat HUD instead of sending it.
 */
class ChatScreenKeyTest {

    @Test
    void theChatKeyOpensTheChatScreenWhoseCalculatorAnswers() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nkey T\nwait Screen AFTER_INIT: net.minecraft.class_408\nkey EQUAL\nkey 9\nkey MINUS\nkey 2\nkey ENTER\nquit\n", "3",
                Map.of("feather/configuration", "{\"customchat\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] key 2 pressed and released (screen net.minecraft.class_408)"), out);
        // The expression is shown, then its value; nothing went to the world's server.
        assertTrue(out.matches("(?s).*\\[chat HUD\\] (§.)?9-2\n\\[chat HUD\\] (§.)?7\n.*"), out);
        assertTrue(out.contains("[host] key ENTER pressed and released (screen none)"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
