package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Opens a frame of the server-driven UI. Fields: frame, url (strings).
 */
public final class S2CCreateFUI implements Message<ClientMessageHandler> {
    private final String frame;
    private final String url;

    public S2CCreateFUI(SimpleMessageBuffer buffer) {
        this.frame = buffer.readString();
        this.url = buffer.readString();
    }

    public String getFrame() {
        return this.frame;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
