package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The player's render runs through the player renderer with its layers: the program's own layer on it reads the
 * player's state, and the elytra's layer draws the elytra the server puts in the player's chest slot, which ELYTRAS'
 * physics tilts by how its cape trails the player.
 */
class ElytraLayerHostTest {

    private static StartTest.Result run(String physics) throws Exception {
        return StartTest.runHost("""
                join
                wait world joined
                state
                equip chest elytra
                wait server sent the equipment
                state
                quit
                """, "3", Map.of("feather/configuration", "{\"elytras\":{\"enabled\":\"true\",\"elytraPhysics\":\"" + physics + "\"}}"));
    }

    @Test
    void anElytraTheServerEquipsIsDrawnOnThePlayer() throws Exception {
        StartTest.Result run = run("true");
        String out = run.out();
        assertTrue(out.contains("[host] server sent the equipment of entity 1: chest item.minecraft.elytra"), out);
        String[] states = out.split("\\[host\\] state: ");
        assertEquals(3, states.length, out);
        // With the chestplate the game's elytra layer draws nothing (the armor layer draws the chestplate); with the elytra it
        // poses the elytra's wings.
        assertTrue(states[1].contains("entity 1 rendered, model tint FFFFFFFF, armor item.minecraft.diamond_chestplate;"), out);
        assertTrue(states[2].contains("entity 1 rendered, model tint FFFFFFFF, elytra wing roll -15.0, tilted 6;"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void withoutThePhysicsTheElytraHangsStraight() throws Exception {
        StartTest.Result run = run("false");
        String out = run.out();
        assertTrue(out.contains("entity 1 rendered, model tint FFFFFFFF, elytra wing roll -15.0, tilted 0;"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
