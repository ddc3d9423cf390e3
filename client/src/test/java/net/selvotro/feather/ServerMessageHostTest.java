package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A server's system message under the host (the say line) goes through the game's message handler to the chat HUD,
 * where the program's received-message listeners act on it: the nick hider, which took the player's identity from the
 * player list the server sent at the join, puts the player's fake name in place of the real one; and the chat the player
 * types goes out with the real names in place of the fake ones.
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

    /**
     * Own-name hiding switched on through the page while the player is in the world disguises the player at once: the
     * reload registers the player present with the new settings, without a rejoin.
     */
    @Test
    void ownNameHidingSwitchedOnInTheWorldDisguisesAtOnce() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"UPDATE_MOD_SETTINGS","message":{"mod":"NICK_HIDER","settings":{"hideOwnName":true}}}
                wait "requestId":2,"callType":"UPDATE_MOD_SETTINGS","success"
                say Player joined the game
                wait server message: Player joined the game
                quit
                """, "3", Map.of("feather/configuration",
                "{\"autotext\":{\"enabled\":\"true\"},\"nickhider\":{\"enabled\":\"true\",\"selfFakeNick\":\"Ghost\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] server message: Player joined the game -> chat HUD: Ghost joined the game"), out);
        assertEquals(0, run.exitCode(), out);
    }

    /**
     * With eleven other players disguised, a fake name typed in chat goes out as its own player's real name, though an
     * earlier fake name ("Player-1") is the start of it ("Player-10").
     */
    @Test
    void aTypedFakeNameThatAnotherOneStartsIsSentAsItsOwnRealName() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\n"
                + "player Ann\nplayer Bea\nplayer Cal\nplayer Dan\nplayer Eve\nplayer Fay\nplayer Gus\nplayer Hal\nplayer Ivy\nplayer Jon\nplayer Kim\n"
                + "wait server spawned Kim\nchat hi Player-10\nwait server received chat message\nquit\n", "3",
                Map.of("feather/configuration", "{\"nickhider\":{\"enabled\":\"true\",\"hideOtherNames\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] server received chat message: hi Kim"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
