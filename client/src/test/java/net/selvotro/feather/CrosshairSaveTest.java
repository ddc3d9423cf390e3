package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A drawn crosshair saved from the web page under the host: the Draw Crosshair button (the page's CLICK_MOD_BUTTON)
 * routes the crosshair editor, a native page here, and the pixels the page then saves are kept in the crosshair's file.
 */
class CrosshairSaveTest {

    @Test
    void theSavedPixelsAreKept() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"CLICK_MOD_BUTTON","message":{"mod":"CROSSHAIR","slug":"drawCrosshair"}}
                ui {"requestId":3,"callType":"SAVE_CUSTOM_CROSSHAIR","message":{"crosshair":[97,111,112,113,127]}}
                quit
                """, "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"},\"crosshair\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("Routing crosshair -> native"), out);
        assertFalse(out.contains("\"callType\":\"SAVE_CUSTOM_CROSSHAIR\",\"failure\""), out);
        Set<Integer> saved = JsonParser.parseString(Files.readString(run.gameDir().resolve("feather/misc/custom_crosshair.json")))
                .getAsJsonArray().asList().stream().map(pixel -> pixel.getAsInt()).collect(Collectors.toSet());
        assertEquals(Set.of(97, 111, 112, 113, 127), saved);
    }
}
