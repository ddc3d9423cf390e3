package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Direct messages as the chat sends them: the direct conversation with a player is opened once, and the messages sent
 * into it come back newest first, from the signed-in player.
 */
class ConversationServiceTest {

    @Test
    void messagesSentToAPlayerAreReadBackNewestFirst() throws Exception {
        try (SignedInClient signedIn = new SignedInClient()) {
            ConversationService conversations = new ConversationService(signedIn.api);
            String alex = new ProfilesService(signedIn.api).searchProfiles("Alex", 5).get(0).getUserId();

            String direct = conversations.openDirectMessage(alex);
            String hello = conversations.sendMessage(direct, "hello", UUID.randomUUID().toString());
            conversations.sendMessage(conversations.openDirectMessage(alex), "are you there?", UUID.randomUUID().toString());

            List<SocialApiModels.Message2> messages = conversations.listMessages(direct, 10, null).getItems();
            assertEquals(List.of("are you there?", "hello"), messages.stream().map(SocialApiModels.Message2::getBody).toList());
            assertEquals(hello, messages.get(1).getId());
            assertEquals(signedIn.me, messages.get(1).getSenderId());
            SocialApiModels.Conversation listed = conversations.listConversations().get(0);
            assertEquals(direct, listed.getId());
            assertFalse(listed.isGroup());
            // A direct conversation lists the other member first, the one the chat writes to (ChatWidgetView).
            assertEquals(List.of(alex, signedIn.me), listed.getMemberIds());
        }
    }
}
