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
 * one's delete button deletes it. Enter rebuilds the sidebar twice (the profile store's change and the dialog's own
 * refresh), and its row is clicked after both. The page prints nothing when the dialog, the section's Manage or its
 * list take their place, which they do at a frame built after the one in flight on the page's build thread: the dialog's
 * field, Manage and the delete button are each clicked after three of the host's frames (their `state` lines) past the
 * click that opened them or the rebuild, as a frame build on a busy machine outlasts one or two of them.
 */
class ModMenuProfilesHostTest {

    @Test
    void aProfileIsCreatedSwitchedToAndDeletedInTheModMenu() throws Exception {
        // Three of the host's frames, each waited for by its state line.
        String threeFrames = "state\nwait \\[host\\] state:\n".repeat(3).strip();
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                key RIGHT_SHIFT
                wait Opened HudEditorScreen
                click 100 150
                wait Opened WishSettingsScreen2
                click 400 97.6
                %1$s
                click 427 176
                key P
                key V
                key P
                key ENTER
                wait Added category: Performance
                wait Added category: Performance
                click 400 97
                wait Added category: Performance
                click 400 76
                wait Added category: Performance
                %1$s
                click 400 62
                %1$s
                click 400 470
                wait Added category: Performance
                quit
                """.formatted(threeFrames), "3");
        Path profiles = run.gameDir().resolve("feather/profiles");

        assertTrue(Files.isRegularFile(profiles.resolve("profile-icons.json")), run.out());
        assertTrue(Files.isRegularFile(profiles.resolve("Default.json")), run.out());
        assertFalse(Files.exists(profiles.resolve("pvp.json")), run.out());
    }
}
