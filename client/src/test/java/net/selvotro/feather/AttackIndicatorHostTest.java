package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The attack indicator under the crosshair (the game's attack indicator option on the crosshair): just after an attack
 * the player's attack cooldown is under full, and the crosshair's indicator sprites, its background and its progress
 * part, are drawn by the module through InGameHudMixin4's sprite wraps, which look them up in the GUI atlas through
 * GuiSpritesAccessor; before the attack none is drawn.
 */
class AttackIndicatorHostTest {

    @Test
    void justAfterAnAttackTheModuleDrawsTheIndicatorsCooldownSprites() throws Exception {
        // The attack once the loading page's first frames have run (its opened line): the cooldown the indicator shows
        // would pass in the ticks piled up behind those slow frames.
        StartTest.Result run = StartTest.runHost("join\nwait Opened WishLoadingScreen\nstate\nattack\nwait server sent the damage event\nstate\nquit\n", "3",
                Map.of("options.txt", "method_42565:CROSSHAIR\n", "feather/configuration", "{\"attackindicator\":{\"enabled\":\"true\"}}"));
        String out = run.out();
        List<String> states = out.lines().filter(line -> line.startsWith("[host] state:")).toList();

        assertEquals(2, states.size(), out);
        assertFalse(states.get(0).contains("crosshair_attack_indicator"), out);
        assertTrue(states.get(1).endsWith("minecraft:hud/crosshair_attack_indicator_background, "
                + "minecraft:hud/crosshair_attack_indicator_progress]"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
