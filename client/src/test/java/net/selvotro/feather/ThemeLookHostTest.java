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
        String wait = "\n".repeat(60);
        StartTest.Result run = StartTest.runHost("join\n" + wait + "key RIGHT_SHIFT\n" + wait + "click 100 150\n" + wait + wait
                + "click 400 122.5\n" + wait + "key F2\n" + wait + "click 400 233\n" + wait + wait + "key F2\n" + wait + "quit\n", "3");
        File[] shots = run.gameDir().resolve("screenshots").toFile().listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(shots);

        assertEquals(2, shots.length, run.out());
        assertEquals(0x0D0F12, ImageIO.read(shots[0]).getRGB(800, 450) & 0xFFFFFF, run.out());
        assertEquals(0xF4F5F7, ImageIO.read(shots[1]).getRGB(800, 450) & 0xFFFFFF, run.out());
    }
}
