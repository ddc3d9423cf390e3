package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * A theme chosen changes the pages' look: in a world, the mod menu's themes page (Right Shift, Mods, themes) is
 * captured with F2 in the stock look, then with the Light preset chosen; its background is the theme's
 * --primary-bg-color, which the page's sheet reads.
 */
class ThemeLookHostTest {

    @Test
    void choosingLightTurnsTheThemesPageLight() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key RIGHT_SHIFT
                wait Opened HudEditorScreen
                click 100 150
                wait Opened WishSettingsScreen2
                click 400 122.5
                wait Reopened flow scene
                key F2
                wait Screenshot saved to:
                click 400 233
                wait Reopened flow scene
                key F2
                wait Screenshot saved to:
                quit
                """, "3");
        File[] shots = run.gameDir().resolve("screenshots").toFile().listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(shots);

        assertEquals(2, shots.length, run.out());
        assertEquals(0x0D0F12, ImageIO.read(shots[0]).getRGB(800, 450) & 0xFFFFFF, run.out());
        assertEquals(0xF4F5F7, ImageIO.read(shots[1]).getRGB(800, 450) & 0xFFFFFF, run.out());
    }
}
