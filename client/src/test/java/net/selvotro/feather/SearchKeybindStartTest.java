package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The start with the Search Keybind module enabled, as the mod settings save it: loading the module makes a search entry
 * for each key binding, named with its category, so the start goes on through WishMod.start() to the world.
 */
class SearchKeybindStartTest {

    @Test
    void theStartWithSearchKeybindEnabledReachesItsEnd() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nquit\n", "3",
                Map.of("feather/configuration", "{\"searchkeybind\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertFalse(out.contains("CLIENT_STARTED failed"), out);
        assertTrue(out.contains("[host] WishMod.start() returned"), out);
        assertTrue(out.contains("[host] world joined: the player and entity"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
