package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's fire feature under the host (the mcpvp edition, on a server that switched its fire and lava damage on): with the
 * shadow server ready, each client tick's contact check reads the player's box (ClientSurvivalBridge.computeContactDamage),
 * and a fire set where the player stands hurts the shadow player, whose health is the player's, by the fire's 1, the
 * damage the client reports to the server.
 */
class FireDamageHostTest {

    @Test
    void aPlayerInFireIsPredictedToTakeTheFiresDamage() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        + "payload mcpvp:shadow_feature_set 01808040\nwait MCPVP shadow server is ready\n"
                        + "block 0 64 0 fire\nwait server received payload mcpvp:client_survival_state_report\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        // The session, sequence 0, reason DAMAGE (1), the changed fields (the health first: 19), then the damage kind IN_FIRE (0).
        assertTrue(out.matches("(?s).*\\[host] server received payload mcpvp:client_survival_state_report \\p{XDigit}{32}0001"
                + "\\p{XDigit}{2}41980000\\p{XDigit}*0100\n.*"), out);
    }
}
