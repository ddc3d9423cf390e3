package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Closes the server-driven UI. It has no fields.
 */
public final class S2CDestroyFUI implements Message<ClientMessageHandler> {

    public S2CDestroyFUI(SimpleMessageBuffer buffer) {
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
