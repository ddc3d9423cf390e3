package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.Test;

/**
 * STOPWATCH under the host: its start key (P here), pressed in a world, reaches its binding (001's key bindings, which the
 * keyboard handler's mixin hands the key), so the client's ticks count its time: formatTime, which only a running
 * stopwatch's tick calls, runs (the flight recorder's method trace).
 */
class StopwatchKeyTest {

    @Test
    void theStartKeyStartsTheStopwatch() throws Exception {
        Path recording = Files.createTempFile("stopwatch", ".jfr");
        StartTest.Result run = StartTest.runHost("join\n\nkey P\n" + "\n".repeat(10) + "quit\n", "3",
                Map.of("feather/configuration", "{\"stopwatch\":{\"enabled\":\"true\",\"keyStartEnd\":\"80\"}}"),
                List.of("-XX:StartFlightRecording:method-trace=net.selvotro.feather.StopwatchModule::formatTime,filename=" + recording));

        assertEquals(0, run.exitCode(), run.out());
        assertTrue(run.out().contains("[host] key P pressed and released (screen none)"), run.out());
        assertTrue(RecordingFile.readAllEvents(recording).stream().anyMatch(event -> event.getEventType().getName().equals("jdk.MethodTrace")
                && event.getValue("method.name").equals("formatTime")), run.out());
    }
}
