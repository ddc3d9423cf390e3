package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Totem: the server's entity status of a totem's use reaches the play handler, where the module keeps the player's own
 * pop particles and floating totem away (its showOwn and showPopAnimation off) and leaves another entity's particles,
 * which take the module's lifetime and scale; another player's pop counter is drawn over its name tag.
 */
class TotemModuleTest {

    @Test
    void aTotemPopOfThePlayerShowsNeitherParticlesNorTheFloatingTotem() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                status 35
                status 35 2
                player Alex
                status 35 5
                wait server sent entity status 35 of entity 5
                state
                quit
                """, "3", Map.of("feather/configuration",
                "{\"totem\":{\"enabled\":\"true\",\"counterEnabled\":\"true\",\"showOwn\":\"false\",\"showPopAnimation\":\"false\",\"minAge\":\"2\",\"scale\":\"2\"}}"));
        String out = run.out();
        assertTrue(out.contains("[host] server sent entity status 35 of entity 1 (particle emitters 0, floating item none)"), out);
        assertTrue(out.contains("[host] server sent entity status 35 of entity 2 (particle emitters 1, floating item none)"), out);
        // The other entity's pop emits totem particles with the module's lifetime (2 s) and scale (2 times the game's 0.75).
        assertTrue(out.contains("the last's lifetime 40 scale 1.50"), out);
        // The other player's counter over its name tag is drawn in the render graph's raster pass, where the draw has its uniforms.
        assertFalse(out.contains("Draw attempted outside raster render pass") || out.contains("Stack underflow"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void aMaxAgeOfZeroGivesTheParticlesTheMinimumLifetimeAndTheScale() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                player Alex
                status 35 5
                wait server sent entity status 35 of entity 5
                state
                quit
                """, "3", Map.of("feather/configuration",
                "{\"totem\":{\"enabled\":\"true\",\"minAge\":\"2\",\"maxAge\":\"0\",\"scale\":\"2\"}}"));
        String out = run.out();
        // maxAge 0 (the setting's minimum) adds no random ticks: the particles live minAge's 2 s at the module's scale.
        assertTrue(out.contains("the last's lifetime 40 scale 1.50"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
