package net.selvotro.feather.serverapi.messaging;

import java.util.List;
import java.util.function.Function;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CClearDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CCreateFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CDestroyFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIMessage;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIResponse;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CGetEnabledMods;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CHandshake;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CMissPenaltyState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CModsAction;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CServerBackground;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetFUIState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointDestroy;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWorldChange;

/**
 * Turns one whole payload into a message: a var-int id, then the fields of the message with that
 * id. Unknown ids, short payloads and payloads with bytes left over throw.
 */
public final class MessageDecoder<H> {
    /**
     * Messages from the server; the id of each is its index here.
     */
    public static final MessageDecoder<ClientMessageHandler> CLIENT_BOUND = new MessageDecoder<>(List.of(
            S2CHandshake::new,             // 0
            S2CGetEnabledMods::new,        // 1
            S2CModsAction::new,            // 2
            S2CServerBackground::new,      // 3
            S2CCreateFUI::new,             // 4
            S2CDestroyFUI::new,            // 5
            S2CSetFUIState::new,           // 6
            S2CFUIMessage::new,            // 7
            S2CFUIResponse::new,           // 8
            S2CWaypointCreate::new,        // 9
            S2CWaypointDestroy::new,       // 10
            S2CWorldChange::new,           // 11
            S2CSetDiscordActivity::new,    // 12
            S2CClearDiscordActivity::new,  // 13
            S2CMissPenaltyState::new       // 14
    ));

    private final List<Function<SimpleMessageBuffer, ? extends Message<H>>> readers;

    private MessageDecoder(List<Function<SimpleMessageBuffer, ? extends Message<H>>> readers) {
        this.readers = readers;
    }

    public Message<H> decode(byte[] data) {
        SimpleMessageBuffer buffer = SimpleMessageBuffer.of(data);
        int id = buffer.readVarInt();
        if (id < 0 || id >= this.readers.size()) {
            throw new IllegalArgumentException("Unknown message id " + id);
        }

        Message<H> message = this.readers.get(id).apply(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalArgumentException(buffer.readableBytes() + " bytes left after message " + id);
        }
        return message;
    }
}
