package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's hooks on the game's HUD and options under the host, as a user plays with POTION_EFFECTS enabled: the
 * HUD's pass over the player's status effects, and the chat options that the program registers as the game makes them.
 */
class HudMixinsHostTest {

    private static String out;
    private static List<String> states;

    @BeforeAll
    static void joinAndShowTheList() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nhold TAB\nstate\nrelease TAB\nquit\n", "3",
                Map.of("feather/configuration", "{\"potioneffects\":{\"enabled\":\"true\"}}"));
        out = run.out();
        states = out.lines().filter(line -> line.startsWith("[host] state:")).toList();
        assertEquals(0, run.exitCode(), out);
        assertEquals(1, states.size(), out);
    }

    /** With hideVanillaEffects on (its default), PotionEffectsHudMixin cancels the game's effect overlay in the HUD's pass. */
    @Test
    void thePotionEffectsModuleHidesTheGamesEffectOverlay() {
        assertTrue(states.get(0).contains(", player list Player"), out); // the HUD's pass ran, with the player list shown
        assertFalse(states.get(0).contains("status effect overlay"), out);
    }

    /** OptionValueMixin registers each option the game makes, so the start's check finds the chat options it maps. */
    @Test
    void theChatOptionsAreRegisteredAsTheGameMakesThem() {
        assertFalse(out.contains("does not exist on this Minecraft version"), out);
    }
}
