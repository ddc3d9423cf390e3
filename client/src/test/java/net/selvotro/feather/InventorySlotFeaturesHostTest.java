package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import jdk.jfr.consumer.RecordedEvent;

import org.junit.jupiter.api.Test;

/**
 * INVENTORY's slot features under the host: in the inventory (`key E`) the container's slot draw (class_465.method_2385)
 * fires the slot events its submodules listen on, so each draws in a slot: the highlight of the picked-up golden apples,
 * the rare golden apples' outline, the worn elytra's durability and, with "gold" typed in the search box, the golden
 * apples' search highlight (the flight recorder's method trace: each draw inside a slot draw).
 */
class InventorySlotFeaturesHostTest {

    @Test
    void theInventorysSlotsDrawTheSlotFeatures() throws Exception {
        List<String> draws = List.of("net.selvotro.feather.InventorySlotHighlighter::render",
                "net.selvotro.feather.ItemRarityOutline::drawRarityOutline", "net.selvotro.feather.ItemDurabilityModule::drawDurability",
                "net.selvotro.feather.InventorySearchOverlay::submitRect");
        StartTest.Traced traced = StartTest.runHostTraced("wait title screen opened\njoin\nwait world joined\npickup\nwait server sent the pickup\n"
                        + "key E\nwait key E pressed\nkey G\nkey O\nkey L\nkey D\nquit\n",
                Map.of("feather/configuration", "{\"inventory\":{\"enabled\":\"true\",\"itemHighlighterEnabled\":\"true\","
                        + "\"rarityBorderEnabled\":\"true\",\"inventorySearch\":\"true\",\"autoSelectSearch\":\"true\"}}"),
                Stream.concat(draws.stream(), Stream.of("net.minecraft.class_465::method_2385")).toList());
        assertEquals(0, traced.run().exitCode(), traced.run().out());
        List<RecordedEvent> slots = traced.calls().stream().filter(call -> call.getValue("method.name").equals("method_2385")).toList();
        for (String draw : draws) {
            assertTrue(traced.calls().stream().anyMatch(call -> draw.equals(call.<String>getValue("method.type.name").replace('/', '.') + "::" + call.getValue("method.name"))
                    && slots.stream().anyMatch(slot -> !call.getStartTime().isBefore(slot.getStartTime()) && !call.getEndTime().isAfter(slot.getEndTime()))),
                    draw + " in a slot draw: " + traced.run().out());
        }
    }
}
