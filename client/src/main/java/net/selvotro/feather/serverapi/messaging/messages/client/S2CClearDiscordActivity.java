package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Drops the Discord activity the server set. It has no fields.
 */
public final class S2CClearDiscordActivity implements Message<ClientMessageHandler> {

    public S2CClearDiscordActivity(SimpleMessageBuffer buffer) {
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
