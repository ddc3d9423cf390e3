package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_310;
import net.minecraft.class_329;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "/featherbugreport" command: it zips the game's options, logs, crash reports and settings
 * files, a system summary and the list of installed mods into feather/bugreport.zip.
 */
class BugReportCommandTest {

    @TempDir
    Path gameDir;

    private static class_310 helperClient;
    private static class_329 gameHud;

    /**
     * The command answers in the chat of the client that MinecraftHelper holds, which only
     * reflection reaches here; it is given the game's chat while these run.
     */
    @BeforeAll
    static void registerCommand() throws Exception {
        new class_310();
        Field field = MinecraftHelper.class.getDeclaredField("client");
        field.setAccessible(true);
        helperClient = (class_310) field.get(null);
        gameHud = helperClient.field_1705;
        helperClient.field_1705 = new class_329(helperClient);
        new BugReportCommand();
    }

    @AfterAll
    static void restoreChat() {
        helperClient.field_1705 = gameHud;
    }

    @AfterEach
    void restoreModsFolder() {
        System.clearProperty("fabric.modsFolder");
    }

    /** The entries of the report, by name, with their text. */
    private Map<String, String> report() throws Exception {
        class_310 client = new class_310();
        client.field_1697 = gameDir.toFile();
        System.setProperty("fabric.modsFolder", gameDir.resolve("mods").toString());
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        CommandListener.commandEvent.invoker().registerCommands(dispatcher);
        try {
            dispatcher.execute("featherbugreport", null);
        } catch (NullPointerException closingChatLine) {
            // The stand-in game builds no chat text, so the closing "[Open Folder]" line fails
            // once the report is written.
        }

        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(gameDir.resolve("feather/bugreport.zip").toFile())) {
            for (ZipEntry entry : new ArrayList<>(zip.stream().toList())) {
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes()));
            }
        }
        return entries;
    }

    private void write(String path, String text) throws Exception {
        Files.createDirectories(gameDir.resolve(path).getParent());
        Files.writeString(gameDir.resolve(path), text);
    }

    @Test
    void theReportHoldsTheGamesSettingsLogsAndModList() throws Exception {
        write("options.txt", "fov:70");
        write("logs/latest.log", "started");
        write("config/wish/hud.json", "{}");
        write("mods/Zeta.jar", "");
        write("mods/alpha.jar", "");

        Map<String, String> report = report();

        assertEquals(List.of("config/wish/hud.json", "logs/latest.log", "mod-list.txt", "options.txt", "system-info.txt"),
                List.copyOf(report.keySet()));
        assertEquals("started", report.get("logs/latest.log"));
        assertTrue(report.get("mod-list.txt").indexOf("alpha.jar") < report.get("mod-list.txt").indexOf("Zeta.jar"));
        assertTrue(report.get("system-info.txt").startsWith("=== Wish Bug Report ==="));
    }

    @Test
    void otherFilesFilesTooDeepAndAMissingModsFolderAreLeftOut() throws Exception {
        write("config/shader.bin", "binary");
        write("logs/latest.LOG", "upper case");
        write("config/a/b/c/d/deep.toml", "kept");
        write("config/a/b/c/d/e/deeper.toml", "too deep");

        assertEquals(List.of("config/a/b/c/d/deep.toml", "system-info.txt"), List.copyOf(report().keySet()));
    }
}
