package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * The server's background image: its hash, or the image itself. Fields: action (enum), data (byte
 * array).
 */
public final class S2CServerBackground implements Message<ClientMessageHandler> {
    private final Action action;
    private final byte[] data;

    public S2CServerBackground(SimpleMessageBuffer buffer) {
        this.action = buffer.readEnum(Action.class);
        this.data = buffer.readByteArray();
    }

    public Action getAction() {
        return this.action;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }

    public enum Action {
        HASH,
        DATA
    }
}
