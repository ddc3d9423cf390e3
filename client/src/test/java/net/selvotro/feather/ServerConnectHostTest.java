package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A server's part under the host, as a user connects: the login that the connect screen's connection ends in, what
 * the server then sends on the plugin channel, and RECONNECT's login again after the server's kick.
 */
class ServerConnectHostTest {

    private static String out;

    @BeforeAll
    static void connectAndReceive() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.sample-server.net\nwait POST /api/v2/presence/me/client-environment\n"
                + "payload feather:client 00\nwait server received payload feather:client 01\nkick bye\nwait logged in to\nquit\n", "3",
                Map.of("feather/configuration", "{\"reconnect\":{\"enabled\":\"true\",\"autoreconnect\":\"true\",\"delay\":\"0\"}}"));
        out = run.out();
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theLoginReachesThePresenceReport() {
        int login = out.indexOf("[host] logged in to play.sample-server.net:25565");
        assertTrue(login >= 0, out);
        assertTrue(out.indexOf("[backend] POST /api/v2/presence/me/client-environment -> 200", login) > login, out);
    }

    /** The connect screen's connection recorded the server for RECONNECT, whose auto-reconnect logs in to it again. */
    @Test
    void afterAKickItLogsInAgain() {
        assertTrue(out.matches("(?s).*\\[host] kicked: bye.*\\[host] logged in to play\\.sample-server\\.net:25565.*"), out);
    }

    /** The handshake reaches the plugin channel's receiver, which answers it with the client's hello (message 1). */
    @Test
    void aPayloadReachesItsReceiver() {
        int handshake = out.indexOf("[host] payload feather:client (1 bytes) received");
        assertTrue(handshake >= 0, out);
        assertTrue(out.lastIndexOf("[host] server received payload feather:client 01", handshake) >= 0, out);
    }
}
