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
 * and the translated line is added to the chat. With custom mention triggers on and one of the three trigger texts set,
 * a server's line is read into the chat HUD and one holding the trigger word plays the mention sound.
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
    void aCustomTriggerWordPlaysTheMentionSoundWithTheOtherTriggersUnset() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nsay Other: hello\nwait server message: Other: hello ->\n"
                        + "say Other: who wants pizza\nwait server message: Other: who wants pizza ->\nquit\n", "3",
                Map.of("feather/configuration", "{\"customchat\":{\"enabled\":\"true\",\"WISH_mentionHighlight\":\"true\","
                        + "\"WISH_customMentionTriggers\":\"true\",\"WISH_customTriggerText1\":\"pizza\"}}"));
        String out = run.out();

        assertTrue(out.matches("(?s).*\\[host] server message: Other: hello -> chat HUD: Other: hello \\(lines 1\\)\n"
                + ".*\\[host] sound played: minecraft:entity\\.experience_orb\\.pickup .*"
                + "\\[host] server message: Other: who wants pizza -> chat HUD: Other: who wants pizza \\(lines 2\\)\n.*"), out);
        assertTrue(out.contains("[host] done\n"), out);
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
