package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * DARK_MODE's key under the host (K here): its press switches the mode, which the hotbar shows (with darkModeHotbar on, its
 * sprite is drawn in the module's shade while the mode is dark, `FF6D6D6D` by default, else untinted); another key pressed
 * while it is held is not its press and leaves the mode alone.
 */
class DarkModeKeyTest {

    @Test
    void onlyThePressOfTheBoundKeySwitchesTheMode() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nhold K\n\n\nstate\nhold N\n\n\nstate\nrelease N\nrelease K\nquit\n", "3",
                Map.of("feather/configuration", "{\"darkmode\":{\"enabled\":\"true\",\"darkModeHotbar\":\"true\",\"darkModeKeybind\":\"75\"}}"));
        assertEquals(0, run.exitCode(), run.out());
        Matcher hotbar = Pattern.compile("\\[host] state: .*minecraft:hud/hotbar (\\p{XDigit}{8})").matcher(run.out());
        List<String> tints = hotbar.results().map(result -> result.group(1)).toList();
        // Dark by default: K's press makes it light, and N's, K still held, keeps it so.
        assertEquals(List.of("FFFFFFFF", "FFFFFFFF"), tints, run.out());
    }
}
