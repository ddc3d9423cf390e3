package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The title page the program composites into the game's main render target (which the game blits to the window) leaves
 * pixels there: once the page is composited, the target, read back with GL by the host, holds more than one colour.
 */
class TitlePagePixelsTest {

    @Test
    void theTitlePageLeavesMoreThanOneColourInTheMainRenderTarget() throws Exception {
        // The module presets already chosen, so that the title opens, not the start's preset prompt.
        StartTest.Result run = StartTest.runHost("wait title screen opened\nwait Opened WishTitleScreen\npixels\nquit\n", "3", Map.of("feather/configuration",
                "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                        + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        Matcher colours = Pattern.compile("\\[host\\] main render target \\d+x\\d+: (\\d+) colours").matcher(run.out());
        assertTrue(run.out().contains("[host] title screen opened: net.selvotro.feather.WishTitleScreen"), run.out());
        assertTrue(colours.find(), run.out());
        assertTrue(Integer.parseInt(colours.group(1)) > 1, colours.group());
    }
}
