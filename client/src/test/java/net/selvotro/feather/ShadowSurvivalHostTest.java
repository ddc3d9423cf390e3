package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's survival prediction under the host (the mcpvp edition, on a server that switched its simulation's health, hunger
 * and saturation on): a detailed health event hurts the player to 16, and the shadow player's food tick (full food, 5
 * saturation) heals it, through the shadow's context, by five sixths of a point after 10 ticks, the rise the client reports
 * to the server on its positive health channel.
 */
class ShadowSurvivalHostTest {

    @Test
    void aHurtPlayerWithFullFoodIsHealedByTheShadowsFoodTick() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        + "payload mcpvp:shadow_feature_set 0180800e\nwait MCPVP shadow server is ready\n"
                        // Event 0: 4 generic damage, the health left 16.
                        + "payload mcpvp:detailed_health 00c0800000418000000000000000000000000000000000116d696e6563726166743a67656e6572"
                        + "6963000000000000000000000000000000000000000000000000000000\n"
                        + "wait server received payload mcpvp:client_survival_field_report 0100\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        // Revision 1, the positive health channel (0): from 16 to 16.833334.
        assertTrue(out.matches("(?s).*\\[host] server received payload mcpvp:client_survival_field_report 0100\\p{XDigit}*"
                + "418000004186aaab\n.*"), out);
    }
}
