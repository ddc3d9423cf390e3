package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The game's screens under the host, with the backups module on: the vanilla world selection's Edit opens the game's
 * edit world screen, whose backup buttons the program replaces with its own, and its Backup backs the world up; in a
 * world, Escape opens the game's pause screen, which the program's router replaces with its native pause page.
 */
class GameScreensHostTest {

    private static StartTest.Result run;

    @BeforeAll
    static void runHost() throws Exception {
        // The module presets already chosen, so that the title opens; its Vanilla UI switch, Singleplayer, the world's row,
        // Edit, then the edit world screen's Backup (the fifth widget down the middle).
        run = StartTest.runHost("""
                wait title screen opened
                wait Flow welcome overlay dismissed
                click 400 332.5
                wait Screen AFTER_INIT: net.minecraft.class_442
                click 427 178
                wait Screen AFTER_INIT: net.minecraft.class_526
                click 427 64
                click 387 462
                wait Screen AFTER_INIT: net.minecraft.class_524
                screen
                click 427 210
                join
                wait world joined
                key ESCAPE
                quit
                """, "3", Map.of("saves/Alpha/level.dat", "", "feather/configuration",
                "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                        + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}},"
                        + "\"backups\":{\"enabled\":\"true\"}}"));
    }

    @Test
    void theEditWorldScreenHasTheBackupsButtons() {
        assertTrue(run.out().contains("[host] screen net.minecraft.class_524: widgets selectWorld.enterName, selectWorld.enterName, "
                + "selectWorld.edit.resetIcon, selectWorld.edit.openFolder, Backup, S Backup Button,"), run.out());
    }

    @Test
    void itsBackupButtonBacksTheWorldUp() throws Exception {
        try (Stream<Path> backups = Files.walk(run.gameDir().resolve("feather/backups/Alpha"))) {
            assertTrue(backups.anyMatch(file -> file.endsWith("world.zip")), run.out());
        }
    }

    @Test
    void escapeInAWorldOpensTheNativePausePage() {
        assertTrue(run.out().contains("[host] key ESCAPE pressed and released (screen net.selvotro.feather.WishPauseScreen)"), run.out());
    }
}
