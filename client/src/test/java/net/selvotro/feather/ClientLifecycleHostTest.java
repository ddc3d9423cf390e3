package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's lifecycle under the host, in one run: a singleplayer world joined through the game's start of its
 * integrated server, a chat line that mentions the player, a graphics setting that needs a resource reload (from the web
 * page), the server's kick, then a leave. Custom Chat's mention sound plays where the sound system's listener stands (the
 * camera), the reload's loading overlay does not pause the game with the loading screen off, Reconnect reopens the kicked
 * singleplayer world, and the window keeps the client's title when the game would set its own.
 */
class ClientLifecycleHostTest {

    private static String out;

    @BeforeAll
    static void run() throws Exception {
        String input = "join\nwait world joined\nsay Other: hello Player\nwait server message: Other: hello Player ->\n"
                + "say Other: hello Player\nwait server message: Other: hello Player ->\nkey M\n"
                + "ui {\"requestId\":1,\"callType\":\"READY_FOR_MESSAGES\",\"message\":{}}\n"
                + "ui {\"requestId\":2,\"callType\":\"UPDATE_MOD_SETTINGS\",\"message\":{\"mod\":\"GRAPHICS_OPTIONS\","
                + "\"settings\":{\"disableStitchedItemTextures\":\"true\"}}}\nwait loading overlay drawn over the reload\n"
                + "kick bye\nwait world joined\nleave\nquit\n";
        out = StartTest.runHost(input, "3", Map.of("feather/configuration",
                "{\"customchat\":{\"enabled\":\"true\",\"WISH_mentionHighlight\":\"true\"},\"autotext\":{\"enabled\":\"true\"},"
                        + "\"reconnect\":{\"enabled\":\"true\",\"autoreconnect\":\"true\",\"delay\":\"0\"}}",
                "feather/sidebar.json", "{\"graphicsoptions\":{\"featherLoadingScreen\":\"none\"}}")).out();
    }

    @Test
    void aMentionPlaysItsSoundAtTheListener() {
        assertTrue(out.matches("(?s).*\\[host] sound played: minecraft:entity\\.experience_orb\\.pickup at 0\\.5 65\\.62\\d* 0\\.5\\n.*\\[host] server message: Other: hello Player -> .*"), out);
    }

    @Test
    void aRepeatedLineStacksIntoTheOneBefore() {
        assertEquals(2, out.split("\\[host] server message: Other: hello Player -> chat HUD: Other: hello Player \\(lines 1\\)\n", -1).length - 1, out);
    }

    @Test
    void theReloadsOverlayDoesNotPauseWithTheLoadingScreenOff() {
        assertTrue(out.contains("[host] resources reloaded"), out);
        assertTrue(out.contains("[host] loading overlay drawn over the reload, pausing the game: false"), out);
    }

    @Test
    void aKickedSingleplayerWorldReconnects() {
        assertTrue(out.matches("(?s).*\\[host] kicked: bye.*\\[host] integrated server: starting world \"World\"\\n.*\\[host] world joined.*"), out);
    }

    @Test
    void theWindowKeepsTheClientsTitle() {
        assertTrue(out.contains("[host] window title: Wish Client 1.21.11"), out);
    }
}
