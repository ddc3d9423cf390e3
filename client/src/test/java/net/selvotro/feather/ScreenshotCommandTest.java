package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "/wishscreenshot" command, registered on the command event as the screenshot module does:
 * {@code copy <file>} copies a saved screenshot, and a screenshot is only ever looked up inside the
 * screenshots folder.
 */
class ScreenshotCommandTest {

    @TempDir
    static Path gameDir;

    private static final List<String> copied = new ArrayList<>();
    private static ScreenshotManager screenshots;

    /** The screenshot module itself sets up render state when loaded, which needs the game's renderer. */
    @BeforeAll
    static void registerCommand() {
        class_310 client = new class_310();
        client.field_1697 = gameDir.toFile();
        screenshots = new ScreenshotManager(new Gson(), gameDir, new MessageSender5(null)) {
            @Override
            public void copyToClipboard(String filename) {
                copied.add(filename);
            }
        };
        ScreenshotCommand command = new ScreenshotCommand(screenshots, new TaskScheduler(client));
        CommandListener.commandEvent.subscribe(command::execute);
    }

    @BeforeEach
    void clear() {
        copied.clear();
    }

    private static void run(String command) throws Exception {
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        CommandListener.commandEvent.invoker().registerCommands(dispatcher);
        dispatcher.execute(command, null);
    }

    @Test
    void copyCopiesTheNamedScreenshot() throws Exception {
        run("wishscreenshot copy 2026-12-15 evening.png");

        assertEquals(List.of("2026-12-15 evening.png"), copied);
    }

    @Test
    void anUnknownActionOrAMissingFileNameDoesNothing() throws Exception {
        run("wishscreenshot copy");
        run("wishscreenshot print shot.png");

        assertEquals(List.of(), copied);
    }

    @Test
    void onlyScreenshotsInsideTheScreenshotsFolderAreShared() throws Exception {
        Files.createDirectories(gameDir.resolve("screenshots"));
        Files.writeString(gameDir.resolve("screenshots/shot.png"), "png");
        Files.writeString(gameDir.resolve("options.txt"), "secret");

        assertEquals("https://screenshots.example/404", screenshots.getShareLink("../options.txt"));
        assertNotEquals("https://screenshots.example/404", screenshots.getShareLink("shot.png"));
    }
}
