package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * STOPWATCH under the host: its start key (P here), pressed in a world, reaches its binding (001's key bindings, which the
 * keyboard handler's mixin hands the key), so the client's ticks count its time: formatTime, which only a running
 * stopwatch's tick calls, runs (the flight recorder's method trace).
 */
class StopwatchKeyTest {

    @Test
    void theStartKeyStartsTheStopwatch() throws Exception {
        StartTest.Traced traced = StartTest.runHostTraced("join\nwait world joined\nkey P\nquit\n",
                Map.of("feather/configuration", "{\"stopwatch\":{\"enabled\":\"true\",\"keyStartEnd\":\"80\"}}"),
                List.of("net.selvotro.feather.StopwatchModule::formatTime"));
        StartTest.Result run = traced.run();

        assertEquals(0, run.exitCode(), run.out());
        assertTrue(run.out().contains("[host] key P pressed and released (screen none)"), run.out());
        assertTrue(traced.calls().stream().anyMatch(event -> event.getValue("method.name").equals("formatTime")), run.out());
    }
}
