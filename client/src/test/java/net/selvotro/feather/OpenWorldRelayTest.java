package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Open world from the web page under the host: in a singleplayer world, UPDATE_WORLD_SETTINGS with running true fetches
 * the backend's relay list and the server token, opens the integrated server to others and hosts it through the relay,
 * whose control link takes the token; running false takes it off the relay.
 */
class OpenWorldRelayTest {

    @Test
    void theWorldIsHostedThroughTheRelay() throws Exception {
        String settings = "\"settings\":{\"slots\":20,\"whitelist\":true,\"featherFriends\":true,\"difficulty\":\"normal\",\"gamemode\":\"survival\",\"cheats\":false}";
        String out = StartTest.runHost("""
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"UPDATE_WORLD_SETTINGS","message":{"running":true,%s}}
                wait \\[relay] control link of Player authenticated
                ui {"requestId":3,"callType":"UPDATE_WORLD_SETTINGS","message":{"running":false,%s}}
                wait \\[relay] control link of Player closed
                quit
                """.formatted(settings, settings), "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"}}")).out();

        assertTrue(out.contains("[host] integrated server: opened to others on port 12249"), out);
        assertTrue(out.contains("[relay] control link of Player authenticated"), out);
        assertTrue(out.contains("[relay] control link of Player closed"), out);
    }
}
