package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The social page under the host: another user of the backend (alex) sends the player a friend request, which the
 * title's Social opens the page with; its Pending tab's accept control accepts it, and the friendship comes back over
 * the chat socket.
 */
class SocialPageHostTest {

    @Test
    void aFriendRequestFromAlexIsAcceptedOnTheSocialPage() throws Exception {
        // alex's id is the offline id of the name; the page is opened once its card is loaded, the Pending tab
        // (427 386) then its row's accept control (427 420) clicked.
        StartTest.Result run = StartTest.runHost("""
                wait title screen opened
                wait Flow welcome overlay dismissed
                friend alex
                wait GET /api/v2/presence/bf20048c-a55a-322c-a100-5493e7b87286
                click 400 28.5
                wait Reopened flow scene
                click 427 386
                click 427 420
                wait POST /api/v2/profile/bulk
                quit
                """, "3", Map.of("feather/configuration",
                "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                        + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"));
        String out = run.out();

        assertTrue(out.contains("[host] alex sent the player a friend request: 200"), out);
        assertTrue(Pattern.compile("\\[backend] POST /api/v2/friends/requests/[-0-9a-f]+/respond -> 204").matcher(out).find(), out);
        assertTrue(out.contains("[backend] chat socket of Player <- friends.changes event {\"user_a_id\":\"bf20048c-a55a-322c-a100-5493e7b87286\""), out);
    }
}
