package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A user reaches the web UI's page under the host: in a world, the AutoText key (003's module, whose key handler the
 * start registers) opens the page while the game's window is the active one, and what the page then sends reaches
 * its handler through the program's bridge and is answered.
 */
class WebUiPageTest {

    @Test
    void theAutoTextKeyOpensThePageWhoseMessagesAreAnswered() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"CHANGE_STATUS_STATE","message":{"status":"AWAY"}}
                quit
                """, "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] key M pressed and released (screen net.selvotro.feather.WebUiScreen)"), out);
        // The key fired once: the macros the module reloads on opening reached the page once.
        assertEquals(1, out.split("\"callType\":\"LOAD_MACROS\"", -1).length - 1, out);
        assertTrue(out.matches("(?s).*\\[browser\\] page \\S+ receives: \\{\"requestId\":2,\"callType\":\"CHANGE_STATUS_STATE\",\"success\".*"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
