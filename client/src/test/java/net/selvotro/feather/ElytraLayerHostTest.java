package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The player's render runs through the player renderer with its layers: the program's own layer on it reads the
 * player's state, and the elytra's layer draws the elytra the server puts in the player's chest slot.
 */
class ElytraLayerHostTest {

    @Test
    void anElytraTheServerEquipsIsDrawnOnThePlayer() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join

                state
                equip chest elytra


                state
                quit
                """, "3");
        String out = run.out();
        assertTrue(out.contains("[host] server sent the equipment of entity 1: chest item.minecraft.elytra"), out);
        String[] states = out.split("\\[host\\] state: ");
        assertEquals(3, states.length, out);
        // With the chestplate the game's elytra layer draws nothing; with the elytra it poses the elytra's wings.
        assertTrue(states[1].contains("entity 1 rendered, model tint FFFFFFFF;"), out);
        assertTrue(states[2].contains("entity 1 rendered, model tint FFFFFFFF, elytra wing roll -15.0;"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
