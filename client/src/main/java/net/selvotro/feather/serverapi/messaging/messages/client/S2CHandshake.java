package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * The server's answer to the client handshake. It has no fields.
 */
public final class S2CHandshake implements Message<ClientMessageHandler> {

    public S2CHandshake(SimpleMessageBuffer buffer) {
    }

    /**
     * The handshake is taken by the connection's handshake gate; one arriving later changes
     * nothing.
     */
    @Override
    public void handle(ClientMessageHandler handler) {
    }
}
