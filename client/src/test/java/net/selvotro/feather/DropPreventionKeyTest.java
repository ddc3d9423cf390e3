package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * DROP_PREVENTION under the host: its held-item key (K here) marks the held sword, and the game's drop key then throws
 * nothing (the program's mixin on the key binding's press), so the first-person hand still holds the sword.
 */
class DropPreventionKeyTest {

    @Test
    void aMarkedHeldItemIsKeptFromTheDropKey() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nkey K\nkey Q\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"dropprevention\":{\"enabled\":\"true\",\"keybindToggleHeldItem\":\"75\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] key Q pressed and released (screen none)"), out);
        assertTrue(out.contains("item in hand item.minecraft.diamond_sword"), out);
        assertEquals(0, run.exitCode(), out);
    }

    /** An item marked in an earlier session (drop_prevention.json) is unmarked by the held-item key, so the drop key throws it. */
    @Test
    void aSavedMarkIsTakenOffByTheHeldItemKey() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nkey K\nkey Q\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"dropprevention\":{\"enabled\":\"true\",\"keybindToggleHeldItem\":\"75\"}}",
                        "feather/misc/drop_prevention.json", "[{\"location\":\"minecraft:diamond_sword\"}]"));
        String out = run.out();

        assertTrue(out.contains("[host] key Q pressed and released (screen none)"), out);
        assertFalse(out.contains("item in hand item.minecraft.diamond_sword"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
