package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The settings page as the title's Options opens it under the host: built from the start with its categories and rows
 * (the game's languages among them), its VSync row turns the option on, which the game's options file keeps.
 */
class SettingsPageHostTest {

    @Test
    void optionsOpensTheSettingsPageWhoseVSyncRowKeepsTheOption() throws Exception {
        StartTest.Result run = StartTest.runHost("wait title screen opened\nwait Flow welcome overlay dismissed\nclick 400 41.6\nwait Opened WishSettingsScreen \nclick 400 210\nquit\n", "3",
                Map.of("feather/configuration",
                        "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                                + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        assertTrue(Files.readString(run.gameDir().resolve("feather/mc_options_v2.txt")).contains("method_42433:true"), run.out());
    }

    /** A shorter tab's rows stand where Video's do: the Language tab's Force Unicode Font row, at the list's top, turns the option on. */
    @Test
    void theLanguageTabShowsItsRowsWhereVideosStand() throws Exception {
        StartTest.Result run = StartTest.runHost("wait title screen opened\nwait welcome overlay dismissed\nclick 400 41.6\nwait Opened WishSettingsScreen\n"
                        + "click 400 57.7\nwait clicked at 400 57.7\nclick 400 86\nwait clicked at 400 86\nquit\n", "3",
                Map.of("feather/configuration",
                        "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                                + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        assertTrue(Files.readString(run.gameDir().resolve("feather/mc_options_v2.txt")).contains("method_42437:true"), run.out());
    }

    /** The search for "biome" lists the Biome Blend row; its last choice, 15x15, keeps the radius 7 that blends 15x15. */
    @Test
    void theBiomeBlendRowsFifteenByFifteenKeepsRadiusSeven() throws Exception {
        StartTest.Result run = StartTest.runHost("wait title screen opened\nwait welcome overlay dismissed\nclick 400 41.6\nwait Opened WishSettingsScreen\n"
                        + "click 30 32\nkey B\nkey I\nkey O\nkey M\nkey E\nwait key E pressed\nclick 400 100\nwait clicked at 400 100\nclick 400 165\nwait clicked at 400 165\nquit\n", "3",
                Map.of("feather/configuration",
                        "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                                + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        assertTrue(Files.readString(run.gameDir().resolve("feather/mc_options_v2.txt")).contains("method_41805:7"), run.out());
    }
}
