package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * CUSTOM_F3's pie and graph combos (P and O here) toggle the game's debug overlay's profiler pie and its graphs, the graphs
 * shown hiding the pie, as the host's state line shows.
 */
class CustomF3HostTest {

    @Test
    void thePieAndGraphCombosToggleTheDebugOverlaysCharts() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key P
                state
                wait \\[host\\] state
                key O
                state
                wait \\[host\\] state
                quit
                """, "3", Map.of("feather/configuration",
                "{\"customf3\":{\"enabled\":\"true\",\"alternatePieKeybind\":\"80\",\"alternateGraphKeybind\":\"79\"}}"));
        Matcher state = Pattern.compile("\\[host\\] state: .*").matcher(run.out());
        assertTrue(state.find() && state.group().contains(", debug pie shown") && !state.group().contains("debug graphs"), run.out());
        assertTrue(state.find() && state.group().contains(", debug graphs shown") && !state.group().contains("debug pie"), run.out());
        assertEquals(0, run.exitCode(), run.out());
    }
}
