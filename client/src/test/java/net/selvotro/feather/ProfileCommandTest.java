package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * "/dawn_profile" under the host with the profiling agent, as the README's recipe attaches it: the command is among the
 * client's commands, and a stutter capture started and stopped is saved, with the zones entered while it ran (those of
 * the mixin classes among them, profiling bit 2, which the agent adds through the loader's class delegate), while the
 * game goes on.
 */
class ProfileCommandTest {

    @Test
    void aStutterCaptureIsSavedWhenStopped() throws Exception {
        String agent = Path.of("../agent/target/agent-1.0.0.jar").toAbsolutePath().normalize().toString();
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat /dawn_profile stutter start run\n" + "\n".repeat(10)
                + "chat /dawn_profile stutter stop\nwait Saved \\S+ capture to\nquit\n", "3", Map.of(),
                List.of("-javaagent:" + agent, "-Ddawn.profiling=3", "-Dwish.profiling=true"));
        String out = run.out();

        assertTrue(out.contains("[host] command run: /dawn_profile stutter stop"), out);
        assertFalse(out.contains("Crash report"), out);
        assertEquals(0, run.exitCode(), out);
        Path gameDir = Path.of(out.replaceFirst("(?s).*\\[host\\] client created, game directory ([^\n]*).*", "$1"));
        try (Stream<Path> captures = Files.list(gameDir.resolve("dawn/profiling"))) {
            Path capture = captures.findFirst().orElseThrow();
            assertTrue(capture.getFileName().toString().matches("profile-.*-run\\.tracy"), capture.toString());
            assertTrue(Files.readString(capture).contains(".mixin."), Files.readString(capture));
        }
    }
}
