package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The auto profiler under the host, with the backend's detection on and the options it asks for (frame-rate limit 260,
 * vsync off): after a server login its own trigger, the jump in the entities drawn, leads to a granted 60 s recording,
 * which is uploaded to the backend and completed.
 */
class AutoProfilerHostTest {

    @Test
    void theTriggerLeadsToAnUploadedCapture() throws Exception {
        StartTest.Result run = StartTest.runHost("connect play.sample-server.net\nwait profiling session \\S+ completed\nquit\n", "3",
                Map.of("options.txt", "method_42524:260\nmethod_42433:false\n"), List.of("-Dbackend.profiling.detection=true"));
        String out = run.out();

        int trigger = out.indexOf("Entity-jump trigger fired");
        assertTrue(trigger >= 0, out);
        assertTrue(out.indexOf("[backend] PUT /uploads/profiling/", trigger) > trigger, out);
        assertTrue(out.contains("completed: "), out);
        assertEquals(0, run.exitCode(), out);
    }
}
