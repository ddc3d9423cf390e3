package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's death prediction under the host (the mcpvp edition, on a server that set the death screen's prediction mode and
 * switched its fire and lava damage on): lava where the player stands hurts the shadow player by 4 a time, and the hit
 * that brings it to 0 ends in the server player's death, which ServerPlayerGateMixin hands to
 * ShadowDeathHandler.predictShadowDeath: the client reports the death to the server and opens the death screen.
 */
class ShadowDeathHostTest {

    @Test
    void aLethalLavaHitPredictsTheShadowsDeath() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        // Revision 300, the death screen's mode (1).
                        + "payload mcpvp:death_prediction_mode_set AC0201\nwait server received payload mcpvp:death_prediction_mode_ack\n"
                        + "payload mcpvp:shadow_feature_set 01808040\nwait MCPVP shadow server is ready\n"
                        + "block 0 64 0 lava\nwait server received payload mcpvp:shadow_death_report\nscreen\nwait host. screen\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        // The damage type minecraft:lava, revision 300, the mode 1; then its evidence, damage/fire_and_lava/death.
        assertTrue(out.contains("[host] server received payload mcpvp:shadow_death_report 0e6d696e6563726166743a6c617661ac0201\n"), out);
        assertTrue(out.matches("(?s).*\\[host] server received payload mcpvp:shadow_calculation_evidence \\p{XDigit}*"
                + "64616d6167652f666972655f616e645f6c6176612f6465617468\\p{XDigit}*\n.*"), out);
        assertTrue(out.contains("[host] screen net.minecraft.class_418:"), out);
    }
}
