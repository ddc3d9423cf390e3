package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An account switch from the web page under the host with the launcher's link on: the launcher answers the client's
 * ACCOUNT_SWITCH_DETAILS with the account it started the game with, so switching to it puts its session in place and
 * the client signs in to the backend again; an account the launcher does not hold is refused.
 */
class AccountSwitchTest {

    @Test
    void switchingToTheLaunchersAccountSignsInAgain() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        StartTest.Result run = StartTest.runHost("""
                wait ACCOUNT_SWITCH_DETAILS","success
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"CHANGE_ACCOUNT","message":{"account":"a01e3843-e521-3998-958a-f459800e4d11"}}
                wait GET /api/v2/minecraft/has-joined/Player
                ui {"requestId":3,"callType":"CHANGE_ACCOUNT","message":{"account":"00000000-0000-0000-0000-000000000000"}}
                wait "requestId":3,"callType":"CHANGE_ACCOUNT","failure"
                quit
                """, "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"}}"),
                List.of("-Dwish.ipc.enabled=true", "-Dwish.ipc.port=" + port, "-Duser.home=" + Files.createTempDirectory("home"))); // the launcher's file in a home of its own
        String out = run.out();

        assertTrue(out.contains("\"callType\":\"ACCOUNT_SWITCH_DETAILS\",\"success\":{\"accounts\":[{\"uuid\":\"a01e3843"), out);
        assertFalse(out.contains("\"requestId\":2,\"callType\":\"CHANGE_ACCOUNT\",\"failure\""), out);
        assertEquals(2, out.split("GET /api/v2/minecraft/has-joined/Player", -1).length - 1, out);
        assertTrue(out.contains("\"requestId\":3,\"callType\":\"CHANGE_ACCOUNT\",\"failure\":{\"msg\":\"null\"}"), out);
    }
}
