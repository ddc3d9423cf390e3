package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/**
 * The web UI's status picker: a status change from the frontend reaches the chat server module
 * through the incoming message handlers, and the frontend is answered on the same request id.
 */
class ChangeStatusHandlerTest {

    private final Gson gson = new FeatherModule().provideGson();
    private final List<ServiceEnvelope> replies = new ArrayList<>();
    private final ChatServerModule chatServer = new ChatServerModule(null, null, null);

    /** The relay to the frontend, keeping the replies instead of sending them. */
    private final MessageRelay relay = new MessageRelay(gson, null, null) {
        @Override
        public void send(ServiceEnvelope wrapper, LauncherType location) {
            replies.add(wrapper);
        }
    };

    private void fromFrontend(int requestId, OnlineStatus status) {
        RenderGraphServiceImpl incoming = new RenderGraphServiceImpl(gson, new CallbackRegistry(), () -> relay,
                Set.of(new ChangeStatusHandler(chatServer)));
        String message = gson.toJson(new ServiceEnvelope(requestId, MessageType.CHANGE_STATUS_STATE,
                gson.toJsonTree(new StatusMessage(status)), null, null));
        incoming.registerFactory(message, LauncherType.FRONTEND);
    }

    @Test
    void aChosenStatusIsSetAndTheRequestAnswered() {
        fromFrontend(7, OnlineStatus.AWAY);

        assertEquals(OnlineStatus.AWAY, chatServer.getStatus());
        assertEquals(7, replies.get(0).getRequestId());
        assertNotNull(replies.get(0).getSuccess());
        assertNull(replies.get(0).getFailure());
    }

    @Test
    void offlineIsNotAStatusThePlayerCanChoose() {
        fromFrontend(1, OnlineStatus.BUSY);
        fromFrontend(2, OnlineStatus.OFFLINE);

        assertEquals(OnlineStatus.BUSY, chatServer.getStatus());
        assertNotNull(replies.get(1).getSuccess());
    }
}
