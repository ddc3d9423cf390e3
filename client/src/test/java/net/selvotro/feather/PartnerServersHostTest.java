package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The backend's partner server under the host: the web page's Partner Servers button opens the partner servers page,
 * which lists the backend's server with its icon and background.
 */
class PartnerServersHostTest {

    @Test
    void thePartnerServersPageListsTheBackendsServer() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                wait title screen opened
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"PRESS_BUTTON","message":{"selection":"partnerServers"}}
                wait GET /files/partner/sample/icon.png
                quit
                """, "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"},\"**SelectedPresets**\":{"
                + "\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        String out = run.out();

        // The page lists the servers of every zone; the listed server's card loads its background and icon.
        for (String line : List.of("Routing partner_servers -> native", "[backend] GET /api/v2/partner-data/servers?page_size=100&zone= -> 200",
                "[backend] GET /files/partner/sample/background.png -> 200", "[backend] GET /files/partner/sample/icon.png -> 200")) {
            assertTrue(out.contains(line), line + "\n" + out);
        }
    }
}
