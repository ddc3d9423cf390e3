package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's lifecycle under the host, in one run: a singleplayer world joined through the game's start of its
 * integrated server, a chat line that mentions the player, the server's kick, then a leave. Custom Chat's mention sound
 * plays where the sound system's listener stands (the camera), Reconnect reopens the kicked singleplayer world, and the
 * window keeps the client's title when the game would set its own.
 */
class ClientLifecycleHostTest {

    private static String out;

    @BeforeAll
    static void run() throws Exception {
        String input = "join\n\nsay Other: hello Player\n\nkick bye\n" + "\n".repeat(30) + "leave\n\nquit\n";
        out = StartTest.runHost(input, "3", Map.of("feather/configuration",
                "{\"customchat\":{\"enabled\":\"true\",\"WISH_mentionHighlight\":\"true\"},"
                        + "\"reconnect\":{\"enabled\":\"true\",\"autoreconnect\":\"true\",\"delay\":\"0\"}}")).out();
    }

    @Test
    void aMentionPlaysItsSoundAtTheListener() {
        assertTrue(out.matches("(?s).*\\[host] server message: Other: hello Player.*\\n\\[host] sound played: \\S+ at 0\\.5 65\\.62\\d* 0\\.5\\n.*"), out);
    }

    @Test
    void aKickedSingleplayerWorldReconnects() {
        assertTrue(out.matches("(?s).*\\[host] kicked: bye.*\\[host] integrated server: starting world \"World\"\\n\\[host] world joined.*"), out);
    }

    @Test
    void theWindowKeepsTheClientsTitle() {
        assertTrue(out.contains("[host] window title: Wish Client 1.21.11"), out);
    }
}
