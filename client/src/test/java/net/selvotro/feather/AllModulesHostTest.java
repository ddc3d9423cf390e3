package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Every feature module enabled together (each ModuleType's slug enabled in feather/configuration), as a user plays: a
 * world joined, a walk, a jump, clicks, two attacks, the server's damage and the pause page; no module's job ends the
 * game's thread before quit.
 */
class AllModulesHostTest {

    @Test
    void aRunWithEveryModuleEnabledReachesQuit() throws Exception {
        String modules = Arrays.stream(ModuleType.values())
                .map(type -> "\"" + type.getSlug() + "\":{\"enabled\":\"true\"}").collect(Collectors.joining(",", "{", "}"));
        StartTest.Result run = StartTest.runHost("""
                join


                hold W


                release W
                key SPACE
                click 427 240
                attack

                attack
                damage


                key ESCAPE

                click 427 240

                quit
                """, "3", Map.of("feather/configuration", modules));
        assertTrue(run.out().contains("[host] quit"), run.out());
        assertEquals(0, run.exitCode(), run.out());
    }
}
