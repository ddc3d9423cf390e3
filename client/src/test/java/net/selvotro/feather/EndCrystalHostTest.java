package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MCPVP's end crystal jobs under the host (the mcpvp edition, on a server that switched its deterministic explosions and
 * end crystal interactions on and reserved the ids -1000 to -1): an end crystal the server spawned and the player attacks
 * leaves the program's pending explosion (ExplosionPredictor) with the blocks it cleared, which the server's result
 * settles; an end crystal used on obsidian is predicted (WorldFeatureHook), its stack one less as the stacks' equality
 * sees it.
 */
class EndCrystalHostTest {

    @Test
    void anAttackedCrystalsExplosionIsSettledByTheServerAndAPlacedOneIsPredicted() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.example.net\nwait logged in to play.example.net\n"
                        + "payload mcpvp:shadow_feature_set 0180c001\nwait payload mcpvp:shadow_feature_set\n"
                        + "payload mcpvp:projectile_id_range fffffc18ffffffff\nwait payload mcpvp:projectile_id_range\n"
                        + "spawn end_crystal 0.5 64 2\nwait server spawned end_crystal\nattack\nwait pending explosions\n"
                        // The result of explosion 204915634334954468 (a var long), not of the whole state, with one block:
                        // 0 63 2 (a block position's long) is stone (raw id 1).
                        + "payload mcpvp:deterministic_explosion_result e4e7d5cbf0b580ec02" + "00" + "01" + "000000000000203f" + "01\n"
                        + "wait payload mcpvp:deterministic_explosion_result\n"
                        + "block 0 63 1 obsidian\nwait server sent the block\nteleport 0.5 64 0.5 0 60\nwait server sent the player's position\n"
                        + "scroll -4\nwait mouse wheel turned\nuse\nwait used the hands' items\nquit\n", "3",
                Map.of(), List.of("-Dwish.edition=mcpvp"));
        String out = run.out();
        assertEquals(0, run.exitCode(), out);
        assertTrue(out.contains("[host] server received payload mcpvp:end_crystal_break_report ")
                && out.matches("(?s).*\\[host] entity 5 \\(net.minecraft.class_1511\\) left the world; the world's blocks cleared: [1-9]\\d*; "
                        + "the program's pending explosions: \\[204915634334954468]\n.*"), out);
        assertTrue(out.contains("[host] payload mcpvp:deterministic_explosion_result (20 bytes) received, the world's blocks set: 0 63 2 minecraft:stone\n"), out);
        assertTrue(out.contains("[host] server received payload mcpvp:end_crystal_place_report ")
                && out.contains("[host] used the hands' items on block 0 63 1 (main hand now 63 item.minecraft.end_crystal), "
                        + "entities added: -1000 (net.minecraft.class_1511) at 0.5 64.0 1.5\n"), out);
    }
}
