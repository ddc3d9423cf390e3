package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The game's screenshot key under the host: F2 reaches the game's screenshot recorder, where the program's
 * ScreenshotMixin takes the capture through the screenshot module, which writes the main render target as a PNG of the
 * window's size in the game directory's screenshots folder; the module's chat key renders the chat HUD's lines at the GUI
 * renderer's post-blur phase and writes them in screenshots/chat; a death on the death screen takes the death shot.
 */
class ScreenshotHostTest {

    @Test
    void theScreenshotKeyWritesTheWindowsPicture() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nkey F2\nwait Screenshot saved to: \nquit\n", "3");
        String out = run.out();

        assertTrue(out.contains("Screenshot saved to: "), out);
        File file = new File(out.replaceFirst("(?s).*Screenshot saved to: ([^\n]*)\n.*", "$1"));
        assertEquals("screenshots", file.getParentFile().getName(), out);
        assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.png"), file.getName());
        BufferedImage image = ImageIO.read(file);
        assertEquals(854, image.getWidth(), out);
        assertEquals(480, image.getHeight(), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theChatKeyWritesTheChatLines() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat hello there\nwait chat received: <Player> hello there\nkey J\nwait Screenshot saved to: \nquit\n", "3",
                Map.of("feather/configuration", "{\"screenshot\":{\"enabled\":\"true\",\"screenshotChat\":\"74\"}}"));
        String out = run.out();

        File[] shots = run.gameDir().resolve("screenshots/chat").toFile().listFiles();
        assertEquals(1, shots == null ? 0 : shots.length, out);
        // One line, "<Player> hello there": 20 characters of 6 units, 9 units high, at twice the size.
        BufferedImage image = ImageIO.read(shots[0]);
        assertEquals(240, image.getWidth(), out);
        assertEquals(17, image.getHeight(), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void aDeathTakesTheDeathShot() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat /kill\nwait Screenshot saved to: \nquit\n", "3",
                Map.of("feather/configuration", "{\"screenshot\":{\"enabled\":\"true\",\"deathScreenshot\":\"true\"}}"));
        // The game's recorder makes its screenshots folder in the death folder the module hands it; the preview follows.
        assertTrue(run.out().matches("(?s).*Screenshot saved to: [^\n]*/screenshots/death/screenshots/[^\n]*\\.png\n.*"), run.out());
        assertEquals(0, run.exitCode(), run.out());
    }
}
