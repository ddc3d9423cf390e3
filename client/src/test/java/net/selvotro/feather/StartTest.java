package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The program's start as the README's start command makes it: the host (the loader's and the game's part) runs the
 * entrypoints that fabric.mod.json names in the loader's order, opens the game's window with its GL context and
 * initialises the game's renderer, with a user's input on its standard input.
 */
class StartTest {

    @Test
    void theHostStartsTheProgramInTheGamesWindow() throws Exception {
        String out = runHost("join\nkey RIGHT_SHIFT\nquit\n", "3");

        assertTrue(out.contains("[host] preLaunch: net.selvotro.feather.external.VulkanModVulkanLoader"), out);
        assertTrue(out.contains("[host] main: wish.client.WishModInitializer"), out);
        assertTrue(out.contains("[host] client: wish.client.WishClientMod"), out);
        // FeatherMod's initializer went past its disabled check and configured Guice for the client's start.
        assertTrue(out.contains("[WishClient] Wish Client main entrypoint initialized successfully!"), out);
        assertTrue(out.contains("[host] window opened, GL renderer: "), out);
        assertTrue(out.contains("[host] title screen opened: net.minecraft.class_442"), out);
        assertTrue(out.contains("[host] world joined: the player and entity"), out);
        assertTrue(out.contains(": tick (with world ticks), render (HUD), screen none"), out);
        // Right Shift, through the keyboard handler and the key binding's press count, opens the program's menu.
        assertTrue(out.contains(": tick (with world ticks), render (HUD), screen wish.client.ui.WishShiftMenuScreen"), out);
        assertTrue(out.contains("[host] quit"), out);
        assertTrue(out.contains("[host] firing CLIENT_STOPPING"), out);
    }

    /** Runs the host on the test's class path (in a game directory of its own, under a virtual display when there is none) and returns what it printed. */
    static String runHost(String input, String frames) throws Exception {
        List<String> command = new ArrayList<>();
        if (System.getenv("DISPLAY") == null) {
            command.addAll(List.of("xvfb-run", "-a"));
        }
        command.addAll(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.ExampleHost", frames));
        File log = Files.createTempFile("start", ".log").toFile();
        log.deleteOnExit();
        // The game directory is the working directory, where the client writes its files.
        File gameDir = Files.createTempDirectory("start-game").toFile();
        Process host = new ProcessBuilder(command).directory(gameDir).redirectErrorStream(true).redirectOutput(log).start();
        try (OutputStream stdin = host.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        if (!host.waitFor(240, TimeUnit.SECONDS)) {
            host.destroyForcibly();
            throw new AssertionError("the host did not end: " + Files.readString(log.toPath()));
        }
        return Files.readString(log.toPath());
    }
}
