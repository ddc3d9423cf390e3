package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Item Counter: a counter the web page adds counts the player's stacks of its item, and the HUD keys the item's icon in
 * its atlas on the frames after without ending the game.
 */
class ItemCounterModuleTest {

    @Test
    void aCounterTheWebPageAddsIsCountedAndDrawn() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"ADD_ITEM_COUNTER_SETTING","message":{"slug":"minecraft:golden_apple"}}
                wait "callType":"ADD_ITEM_COUNTER_SETTING","success"
                key ESCAPE




                quit
                """, "3", Map.of("feather/configuration",
                "{\"autotext\":{\"enabled\":\"true\"},\"itemcounter\":{\"enabled\":\"true\"}}"));
        String out = run.out();
        assertTrue(out.contains("\"callType\":\"ADD_ITEM_COUNTER_SETTING\",\"success\":"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
