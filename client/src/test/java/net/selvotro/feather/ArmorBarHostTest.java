package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * ARMOR_BAR colours the worn pieces' part of the armour bar by their material: the diamond chestplate the host's player
 * joins wearing is an armour item (its equippable component: the chest slot, the diamond asset), so the bar's material
 * overlay takes the diamond colour, brightened, and is drawn. The flight recorder's method trace shows both.
 */
class ArmorBarHostTest {

    @Test
    void theWornDiamondChestplateIsDrawnInItsMaterialsColour() throws Exception {
        StartTest.Traced run = StartTest.runHostTraced("wait title screen opened\njoin\nwait world joined\nstate\nquit\n",
                Map.of("feather/configuration", "{\"armorbar\":{\"enabled\":\"true\"}}"),
                List.of("net.selvotro.feather.ArmorBarModule::brighten", "net.selvotro.feather.ArmorBarModule::renderBar"));
        assertEquals(0, run.run().exitCode(), run.run().out());
        Set<String> ran = run.calls().stream().map(call -> call.<String>getValue("method.name")).collect(Collectors.toSet());
        assertTrue(ran.containsAll(Set.of("brighten", "renderBar")), ran.toString());
    }
}
