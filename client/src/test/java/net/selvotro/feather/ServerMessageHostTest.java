package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A server's system message under the host (the say line) goes through the game's message handler to the chat HUD,
 * where the program's received-message listeners act on it: the nick hider, which took the player's identity from the
 * player list the server sent at the join, puts the player's fake name in place of the real one.
 */
class ServerMessageHostTest {

    @Test
    void aServerMessageReachesTheNickHider() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nsay Player joined the game\nwait server message: Player joined the game\nquit\n", "3",
                Map.of("feather/configuration", "{\"nickhider\":{\"enabled\":\"true\",\"hideOwnName\":\"true\",\"selfFakeNick\":\"Ghost\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] server message: Player joined the game -> chat HUD: Ghost joined the game"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
