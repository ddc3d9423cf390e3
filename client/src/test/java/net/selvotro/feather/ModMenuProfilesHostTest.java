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
 * one's delete button deletes it. The section's Manage is clicked once the host has drawn a frame after the sidebar's
 * rebuild printed its rows (its `state` line), as the rebuilt sidebar takes its place at that frame's layout.
 */
class ModMenuProfilesHostTest {

    @Test
    void aProfileIsCreatedSwitchedToAndDeletedInTheModMenu() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key RIGHT_SHIFT
                wait Opened HudEditorScreen
                click 100 150
                wait Opened WishSettingsScreen2
                click 400 97.6
                click 427 176
                key P
                key V
                key P
                key ENTER
                wait Added category: Performance
                click 400 97
                wait Added category: Performance
                click 400 76
                wait Added category: Performance
                state
                wait \\[host\\] state:
                click 400 62
                click 400 470
                wait Added category: Performance
                quit
                """, "3");
        Path profiles = run.gameDir().resolve("feather/profiles");

        assertTrue(Files.isRegularFile(profiles.resolve("profile-icons.json")), run.out());
        assertTrue(Files.isRegularFile(profiles.resolve("Default.json")), run.out());
        assertFalse(Files.exists(profiles.resolve("pvp.json")), run.out());
    }
}
