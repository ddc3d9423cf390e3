package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The mod menu's profiles section under the host: in a world, Right Shift, Mods, the section's create button, a name
 * typed into its dialog and Enter create a profile (its icon kept in the profiles folder); its row switches to it (the
 * Default profile written as it is left), the Default row back; the section's Manage lists the profiles, where the new
 * one's delete button deletes it.
 */
class ModMenuProfilesHostTest {

    @Test
    void aProfileIsCreatedSwitchedToAndDeletedInTheModMenu() throws Exception {
        String wait = "\n".repeat(60);
        StartTest.Result run = StartTest.runHost("join\n" + wait + "key RIGHT_SHIFT\n" + wait + "click 100 150\n" + wait + wait
                + "click 400 97.6\n" + wait + "click 427 176\n\nkey P\nkey V\nkey P\nkey ENTER\n" + wait
                + "click 400 97\n" + wait + "click 400 76\n" + wait + "click 400 62\n" + wait + "click 400 470\n" + wait + "quit\n", "3");
        Path profiles = run.gameDir().resolve("feather/profiles");

        assertTrue(Files.isRegularFile(profiles.resolve("profile-icons.json")), run.out());
        assertTrue(Files.isRegularFile(profiles.resolve("Default.json")), run.out());
        assertFalse(Files.exists(profiles.resolve("pvp.json")), run.out());
    }
}
