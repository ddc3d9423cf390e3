package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.Test;

/**
 * The program's start as the README's start command makes it: the host (the loader's and the game's part) runs the
 * entrypoints that fabric.mod.json names in the loader's order, opens the game's window with its GL context and
 * initialises the game's renderer, fires CLIENT_STARTED (the program's start: injector, ClientMod.start(), modules) and
 * runs frames with a user's input on its standard input: joining a world and opening the program's menu with Right Shift.
 */
class StartTest {

    @Test
    void theHostStartsTheProgramInTheGamesWindow() throws Exception {
        Result run = runHost("join\nkey RIGHT_SHIFT\nquit\n", "3");
        String out = run.out();

        assertTrue(out.matches("(?s).*\\[host\\] mixins: \\d+ applied, \\d+ skipped.*"), out);
        assertTrue(out.contains("[host] preLaunch: net.selvotro.feather.external.VulkanModVulkanLoader"), out);
        assertTrue(out.contains("[host] main: wish.client.WishModInitializer"), out);
        assertTrue(out.contains("[host] client: wish.client.WishClientMod"), out);
        assertTrue(out.contains("[host] window opened, GL renderer: "), out);
        // CLIENT_STARTED: the render device made when the renderer was initialised, the injector built from every
        // module GuiceServices names, ClientMod.start() (WishMod's) returned after loading the modules.
        assertTrue(out.contains("Started Wish ("), out);
        assertFalse(out.contains("CLIENT_STARTED failed"), out);
        assertTrue(out.contains("[host] render device: OpenGL (net.selvotro.feather.GlRhiDevice)"), out);
        String modules = out.replaceFirst("(?s).*\\[host\\] injector built from \\d+ modules: ([^\n]*).*", "$1");
        for (String module : List.of("GuiceServices$GlobalServiceModule", "FeatherPathModule", "WishGuiceModule", "ServiceModule",
                "ServiceBindingModule", "FeatherModule", "MinecraftClientModule", "FeatherModule2", "FeatureBindingModule")) {
            assertTrue(List.of(modules.split(", ")).contains(module), module + " in " + modules);
        }
        assertTrue(out.contains("[host] WishMod.start() returned"), out);
        assertTrue(out.matches("(?s).*\\[host\\] modules: \\d+ registered, [1-9]\\d* loaded.*"), out);
        assertTrue(out.contains("[host] title screen opened: "), out);
        assertTrue(out.contains("[host] world joined: the player and entity"), out);
        assertTrue(out.contains(": tick (with world ticks), render (HUD), screen none"), out);
        // Right Shift, the core module's HUD editor key (001's key bindings, down on the window), opens the HUD editor,
        // where the program mounts its shift menu page; the client's own Right Shift binding finds a screen open at the
        // tick's end and leaves it.
        assertTrue(out.contains(": tick (with world ticks), render (HUD), screen net.selvotro.feather.HudEditorScreen"), out);
        assertTrue(out.contains("[WishShiftMenu] Successfully bound btnMods"), out);
        assertTrue(out.contains("[host] quit"), out);
        assertTrue(out.contains("[host] firing CLIENT_STOPPING"), out);
        assertTrue(out.contains("[host] done\n"), out);
        assertFalse(out.contains("Exception in thread"), out);
        assertEquals(0, run.exitCode(), out);
        // The frames ran through the program's per-frame hooks: its render wrapper (frame, render ticks), both HUD
        // mixins on the HUD's render, and in the world the world render's events (WorldRendererMixin), whose listeners
        // (the render layer's world phases) ran each world frame without failing.
        String report = Files.readString(Path.of(out.replaceFirst("(?s).*\\(report: ([^)]*)\\).*", "$1")));
        for (String mixin : List.of("MinecraftRenderMixin", "HudRenderMixin", "InGameHudMixin3", "WorldRendererMixin")) {
            assertTrue(report.substring(report.indexOf("## Applied")).contains("net.selvotro.feather.mixin.client." + mixin + "\n"), report);
        }
    }

    @Test
    void aPreferencesFileWithoutTheModMenuObjectStillStarts() throws Exception {
        // An older client_preferences.json holds only the colour picker's lists: the mod menu's preferences take their
        // defaults, so the handler the core module needs is built.
        Result run = runHost("quit\n", "3", Map.of("feather/client_preferences.json",
                "{\"colorPickerPreferences\":{\"favorites\":[\"#FF0000\"],\"lastUsed\":[]}}"));
        String out = run.out();

        assertTrue(out.contains("[host] WishMod.start() returned"), out);
        assertFalse(out.contains("CLIENT_STARTED failed"), out);
        assertEquals(0, run.exitCode(), out);
    }

    record Result(String out, int exitCode, Path gameDir) {
    }

    record Traced(Result run, List<RecordedEvent> calls) {
    }

    /**
     * Runs the host as below, with the flight recorder's method trace of the given methods (Class::method each): what it
     * printed, and the traced calls.
     */
    static Traced runHostTraced(String input, Map<String, String> files, List<String> methods) throws Exception {
        Path recording = Files.createTempFile("trace", ".jfr");
        Result run = runHost(input, "3", files, List.of("-XX:StartFlightRecording:method-trace=" + String.join(";", methods) + ",filename=" + recording));
        return new Traced(run, RecordingFile.readAllEvents(recording).stream()
                .filter(event -> event.getEventType().getName().equals("jdk.MethodTrace")).toList());
    }

    /** Runs the host on the test's class path (in a game directory of its own, under a virtual display when there is none): what it printed and its exit code. */
    static Result runHost(String input, String frames) throws Exception {
        return runHost(input, frames, Map.of());
    }

    /** As above, with the given files (path in the game directory, text) in the game directory first. */
    static Result runHost(String input, String frames, Map<String, String> files) throws Exception {
        return runHost(input, frames, files, List.of());
    }

    /** As above, with the given options for the game's JVM (an agent, system properties). */
    static Result runHost(String input, String frames, Map<String, String> files, List<String> jvmOptions) throws Exception {
        List<String> command = new ArrayList<>();
        if (System.getenv("DISPLAY") == null) {
            command.addAll(List.of("xvfb-run", "-a"));
        }
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.ExampleHost", frames));
        File log = Files.createTempFile("start", ".log").toFile();
        log.deleteOnExit();
        // The game directory is the working directory, where the client writes its files.
        File gameDir = Files.createTempDirectory("start-game").toFile();
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.createDirectories(gameDir.toPath().resolve(file.getKey()).getParent());
            Files.writeString(gameDir.toPath().resolve(file.getKey()), file.getValue());
        }
        Process host = new ProcessBuilder(command).directory(gameDir).redirectErrorStream(true).redirectOutput(log).start();
        // A line "wait REGEX" is not sent: the lines after it wait until the host's output gets a line matching REGEX (at
        // most 240 s) after the last line sent or the last line waited for, so a run waits for the program rather than
        // for a count of frames.
        try (OutputStream stdin = host.getOutputStream()) {
            long mark = 0;
            for (String line : input.lines().toList()) {
                if (line.startsWith("wait ")) {
                    Pattern pattern = Pattern.compile(line.substring(5));
                    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(240);
                    long found = matchEnd(log, pattern, mark);
                    while (found < 0 && host.isAlive() && System.nanoTime() < end) {
                        Thread.sleep(200);
                        found = matchEnd(log, pattern, mark);
                    }
                    mark = Math.max(mark, found);
                } else {
                    mark = log.length();
                    stdin.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    stdin.flush();
                }
            }
        } catch (IOException ended) {
            // the host ended before it read all the input: its output tells why
        }
        if (!host.waitFor(240, TimeUnit.SECONDS)) {
            host.destroyForcibly();
            throw new AssertionError("the host did not end: " + Files.readString(log.toPath()));
        }
        return new Result(Files.readString(log.toPath()), host.exitValue(), gameDir.toPath());
    }

    /** Where the first whole line of the output after {@code from} that matches ends, or -1. */
    private static long matchEnd(File log, Pattern pattern, long from) throws IOException {
        byte[] out = Files.readAllBytes(log.toPath());
        String after = new String(out, (int) from, out.length - (int) from, StandardCharsets.ISO_8859_1);
        for (int start = 0, newline; (newline = after.indexOf('\n', start)) >= 0; start = newline + 1) {
            if (pattern.matcher(after.substring(start, newline)).find()) {
                return from + newline + 1;
            }
        }
        return -1;
    }
}
