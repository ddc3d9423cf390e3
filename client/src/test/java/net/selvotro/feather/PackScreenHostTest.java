package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The game's resource pack screen with PACK_ORGANIZER on: the pack the options enable (options.txt's resourcePacks) stands
 * selected from the start, and a click on the other pack's icon moves it to Selected through the module's press hook and
 * its move at the next draw (TransferableSelectionListMixin). The click waits for the frame that first drew the screen:
 * a press counts as a click only when its release is seen within 4 ticks, and that first draw can be slow on a busy machine.
 */
class PackScreenHostTest {

    @Test
    void aClickOnAnAvailablePackMovesItToSelected() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                wait title screen opened
                click 376 262
                click 347 156
                wait frame \\d+: .*screen net.minecraft.class_5375
                click 235 50
                quit
                """, "3", Map.of(
                "resourcepacks/Faithful/pack.mcmeta", "{\"pack\":{\"pack_format\":75,\"description\":\"Faithful 32x\"}}",
                "resourcepacks/Dark/pack.mcmeta", "{\"pack\":{\"pack_format\":75,\"description\":\"Dark\"}}",
                "options.txt", "resourcePacks:[\"vanilla\",\"file/Faithful\"]\n",
                "config/wish_client.properties", "vanillaTheme=true\n",
                "feather/configuration", "{\"packorganizer\":{\"enabled\":\"true\"}}"));
        assertEquals(0, run.exitCode(), run.out());
        assertTrue(run.out().contains("[host] pack lists: available [Dark], selected [Faithful]"), run.out());
        assertTrue(run.out().contains("[host] pack lists: available [], selected [Dark, Faithful]"), run.out());
    }
}
