package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * With the game's pause screen kept (vanillaPauseScreen), Escape in a world opens class_433, whose menu the program
 * extends after its init (ScreenHookMixin) with its server list, settings and pause page buttons.
 */
class PauseButtonsHostTest {

    @Test
    void theGamesPauseScreenGetsTheProgramsButtons() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nkey ESCAPE\nwait Screen AFTER_INIT: net.minecraft.class_433\nscreen\nquit\n", "3",
                Map.of("config/wish_client.properties", "vanillaPauseScreen=true\n", "feather/configuration",
                        "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                                + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        assertTrue(run.out().contains("[host] screen net.minecraft.class_433: widgets menu.returnToGame, menu.options, menu.disconnect, "
                + "feather.selection.serverList, feather.selection.featherSettings, Feather Pause Screen"), run.out());
    }
}
