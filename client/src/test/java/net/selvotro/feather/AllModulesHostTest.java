package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Every feature module enabled together (each ModuleType's slug enabled in feather/configuration), as a user plays: a
 * world joined, a walk, a jump, clicks, two attacks, the server's damage and the pause page, then another player in the
 * player's team, an effect, the zombie's hit, the other player's totem, a look at the ground, an elytra worn and a death;
 * no module's job ends the game's thread or reports an error before quit.
 */
class AllModulesHostTest {

    @Test
    void aRunWithEveryModuleEnabledReachesQuit() throws Exception {
        String modules = Arrays.stream(ModuleType.values())
                .map(type -> "\"" + type.getSlug() + "\":{\"enabled\":\"true\"}").collect(Collectors.joining(",", "{", "}"));
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                hold W


                release W
                key SPACE
                click 427 240
                attack
                attack
                damage
                key ESCAPE
                wait Opened WishPauseScreen
                click 427 240
                player Alex 0.5 64 5.5
                team Blue Player Alex
                effect speed 600
                damage 1 2
                status 35 5
                teleport 0.5 64 0.5 0 90
                equip chest elytra
                chat /kill
                wait server: killed Player
                quit
                """, "3", Map.of("feather/configuration", modules));
        assertTrue(run.out().contains("[host] server: killed Player"), run.out());
        assertFalse(run.out().contains("crash reports: /api/1/envelope/ received event"), run.out());
        assertTrue(run.out().contains("[host] quit"), run.out());
        assertEquals(0, run.exitCode(), run.out());
    }
}
