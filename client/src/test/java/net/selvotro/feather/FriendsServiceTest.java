package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Friend requests as the social screen sends them: a request to a player found by name is pending in the outgoing
 * list the client reads back, and a second request to the same player is refused.
 */
class FriendsServiceTest {

    @Test
    void aFriendRequestToAPlayerFoundByNameIsPending() throws Exception {
        try (SignedInClient signedIn = new SignedInClient()) {
            FriendsService friends = new FriendsService(signedIn.api);
            String alex = new ProfilesService(signedIn.api).searchProfiles("Alex", 5).get(0).getUserId();

            friends.sendFriendRequest(alex);

            List<SocialApiModels.FriendRequest> outgoing = friends.getFriendRequests(FriendsService.FriendRequestDirection.OUTGOING);
            assertEquals(1, outgoing.size());
            assertEquals(signedIn.me, outgoing.get(0).getFromUserId());
            assertEquals(alex, outgoing.get(0).getToUserId());
            assertEquals(List.of(), friends.getFriendRequests(FriendsService.FriendRequestDirection.INCOMING));
            assertEquals(409, assertThrows(StatusException.class, () -> friends.sendFriendRequest(alex)).getStatusCode());
        }
    }
}
