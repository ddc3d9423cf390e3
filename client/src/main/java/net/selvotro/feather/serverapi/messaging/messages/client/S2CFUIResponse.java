package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * The answer to a UI request, matched by its id. Fields: id (var-int), found (boolean), payload
 * (byte array).
 */
public final class S2CFUIResponse implements Message<ClientMessageHandler> {
    private final int id;
    private final boolean found;
    private final byte[] payload;

    public S2CFUIResponse(SimpleMessageBuffer buffer) {
        this.id = buffer.readVarInt();
        this.found = buffer.readBoolean();
        this.payload = buffer.readByteArray();
    }

    public int getId() {
        return this.id;
    }

    public boolean isFound() {
        return this.found;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
