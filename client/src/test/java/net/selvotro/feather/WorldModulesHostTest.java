package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jdk.jfr.consumer.RecordedEvent;

import org.junit.jupiter.api.Test;

/**
 * Modules that act on the host's world, each enabled alone: the loot beams draw a beam at the world's dropped item on each
 * world frame, the jump reset module takes a hurt of the player (the server's damage event), which shows its indicator, the
 * block indicator names the block the player looks down at (the world's ground), the potion effects' list shows an effect
 * the server gives the player, the hit indicator turns towards the entity whose hit hurt the player, and the light level
 * overlay computes the levels of the ground's spots in the chunks in view; the flight recorder's method trace shows their
 * handlers ran.
 */
class WorldModulesHostTest {

    /** Runs the host with the module's settings and the input, tracing the handlers; those that ran. */
    private static Set<String> traced(String settings, String input, List<String> handlers) throws Exception {
        StartTest.Traced traced = StartTest.runHostTraced(input, Map.of("feather/configuration", settings),
                handlers.stream().map(handler -> "net.selvotro.feather." + handler).toList());
        assertEquals(0, traced.run().exitCode(), traced.run().out());
        Set<String> ran = new TreeSet<>();
        for (RecordedEvent event : traced.calls()) {
            String type = event.getValue("method.type.name");
            ran.add(type.substring(type.lastIndexOf('/') + 1) + "::" + event.getValue("method.name"));
        }
        return ran;
    }

    @Test
    void theLootBeamsDrawTheDroppedItemsBeam() throws Exception {
        Set<String> ran = traced("{\"lootbeams\":{\"enabled\":\"true\"}}", "join\nwait world joined\nquit\n",
                List.of("LootBeamRenderer::renderItemBeam"));
        assertEquals(Set.of("LootBeamRenderer::renderItemBeam"), ran);
    }

    @Test
    void aHurtOfThePlayerShowsTheJumpResetIndicator() throws Exception {
        List<String> handlers = List.of("JumpResetModule::onHurt");
        assertTrue(traced("{\"jumpreset\":{\"enabled\":\"true\"}}", "join\nwait world joined\nquit\n", handlers).isEmpty());
        assertEquals(Set.copyOf(handlers), traced("{\"jumpreset\":{\"enabled\":\"true\"}}", "join\nwait world joined\ndamage\nwait server sent the player's health\nquit\n", handlers));
    }

    @Test
    void theBlockIndicatorNamesTheBlockLookedAt() throws Exception {
        Set<String> ran = traced("{\"blockindicator\":{\"enabled\":\"true\"}}", "join\nwait world joined\nteleport 0.5 64 0.5 0 90\nquit\n",
                List.of("BlockIndicatorModule::layoutLines")); // its lines laid out for the block's name and id
        assertEquals(Set.of("BlockIndicatorModule::layoutLines"), ran);
    }

    @Test
    void theLightLevelOverlayComputesTheLevelsAroundThePlayer() throws Exception {
        Set<String> ran = traced("{\"lightleveloverlay\":{\"enabled\":\"true\"}}", "join\nwait world joined\nquit\n",
                List.of("LightLevelOverlay::colorFor")); // a spot's colour from the light level computed for it
        assertEquals(Set.of("LightLevelOverlay::colorFor"), ran);
    }

    @Test
    void anEffectOfThePlayerShowsInThePotionEffectsList() throws Exception {
        Set<String> ran = traced("{\"potioneffects\":{\"enabled\":\"true\"}}",
                "join\nwait world joined\neffect speed 600\nwait server sent the effect\nquit\n", List.of("PotionEffectWidget::setEffect", "StatusEffectIconWidget::createIconRect"));
        assertEquals(Set.of("PotionEffectWidget::setEffect", "StatusEffectIconWidget::createIconRect"), ran);
    }

    @Test
    void aHitOfTheZombieShowsItsDirection() throws Exception {
        Set<String> ran = traced("{\"hitindicator\":{\"enabled\":\"true\"}}", "join\nwait world joined\ndamage 1 2\nwait server sent the damage event of entity 1\nquit\n",
                List.of("HitIndicatorModule::renderHit", "HitIndicatorModule::angleBetween"));
        assertEquals(Set.of("HitIndicatorModule::renderHit", "HitIndicatorModule::angleBetween"), ran);
    }
}
