package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * A message for a UI frame. Fields: frame, payload (strings).
 */
public final class S2CFUIMessage implements Message<ClientMessageHandler> {
    private final String frame;
    private final String payload;

    public S2CFUIMessage(SimpleMessageBuffer buffer) {
        this.frame = buffer.readString();
        this.payload = buffer.readString();
    }

    public String getFrame() {
        return this.frame;
    }

    public String getPayload() {
        return this.payload;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
