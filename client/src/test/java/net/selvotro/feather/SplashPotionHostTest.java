package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's splash potion throw under the host (the mcpvp edition, on a server that switched its simulation's splash potion on
 * and reserved the ids -1000 to -1): with the shadow server ready and its player kept in step with the player (HungerTracker),
 * a splash potion in hand is thrown on use (EffectRegistry), predicted in the world from where the player stands and taken
 * from the hand, and its launch report, then its impact report reach the server: it lands on a wall in its way, which the shadow
 * player's world reads from the player's (LevelContextRedirectMixin).
 */
class SplashPotionHostTest {

    @Test
    void aThrownSplashPotionsLaunchAndImpactReportsReachTheServer() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        + "payload mcpvp:shadow_feature_set 0102\nwait MCPVP shadow server is ready\n"
                        + "payload mcpvp:projectile_id_range fffffc18ffffffff\nwait payload mcpvp:projectile_id_range\n"
                        // The player moved since the shadow server was made: the shadow player, kept in step, throws from there.
                        + "teleport 3.5 64 0.4\nwait server sent the player's position\nblock 3 64 5 obsidian\nwait server sent the block\nblock 3 65 5 obsidian\nwait server sent the block\n"
                        + "equip mainhand splash_potion\nwait server sent the equipment\n"
                        + "use\nwait server received payload mcpvp:client_splash_impact_report\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        assertTrue(out.contains("[host] used the hands' items with no block aimed at (main hand now 0 item.minecraft.air), "
                + "entities added: -1000 (net.selvotro.feather.EffectRegistry$SplashPotionProjectile) at 3.5 65.5 0.4\n"), out);
        // Projectile -1000 (an int, fffffc18): its launch report, then its impact report, where it landed: x near 3.5 (doubles; the
        // throw's divergence draws from the world's random), z 5.0, on the face of the wall two blocks high (just out of the
        // crosshair's reach) that it meets about a block above the ground, short of the ground beyond it.
        assertTrue(out.matches("(?s).*\\[host] server received payload mcpvp:client_splash_throw fffffc18\\p{XDigit}+\n"
                + ".*\\[host] server received payload mcpvp:client_splash_impact_report fffffc18\\p{XDigit}*"
                + "\\p{XDigit}{32}4014000000000000\\p{XDigit}*\n.*"), out);
    }
}
