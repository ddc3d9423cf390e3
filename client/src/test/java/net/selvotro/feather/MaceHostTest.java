package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's mace under the host (the mcpvp edition, on a server that switched its simulation's mace on): with the shadow server
 * ready, an attack with a mace in hand runs the mace's hooks on the shadow player (AttackEventHandler.applyMace) against a stand-in
 * at the target, and its operation report and its applied evidence, which come before its prediction is recorded, reach the server.
 */
class MaceHostTest {

    @Test
    void anAttackWithAMaceInHandRunsTheShadowPlayersMacePath() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        + "payload mcpvp:shadow_feature_set 0110\nwait MCPVP shadow server is ready\n"
                        + "equip mainhand mace\nwait server sent the equipment\n"
                        + "attack\nwait server sent the damage event\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        // The operation's report names the mace held after it; the evidence of the mace's self-effects (no smash: the player has
        // not fallen) carries the impulse it calculated, which only an applied mace path reports.
        assertTrue(out.matches("(?s).*\\[host] server received payload mcpvp:shadow_operation_report \\p{XDigit}*" + hex("minecraft:mace")
                + "\\p{XDigit}*\n\\[host] server received payload mcpvp:shadow_calculation_evidence \\p{XDigit}*"
                + hex("mcpvp:evidence_report/combat/mace_wind_burst") + "\\p{XDigit}*" + hex("mcpvp:mace/smash_attack") + "0000"
                + "\\p{XDigit}*" + hex("mcpvp:mace/calculated_self_impulse") + "\\p{XDigit}*\n.*\\[host] attacked entity 2\n.*"), out);
    }

    private static String hex(String text) {
        return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
