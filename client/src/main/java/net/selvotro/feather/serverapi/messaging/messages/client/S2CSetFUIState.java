package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Sets the focus or the visibility of a UI frame. Fields: action (enum), frame (string), state
 * (boolean).
 */
public final class S2CSetFUIState implements Message<ClientMessageHandler> {
    private final Action action;
    private final String frame;
    private final boolean state;

    public S2CSetFUIState(SimpleMessageBuffer buffer) {
        this.action = buffer.readEnum(Action.class);
        this.frame = buffer.readString();
        this.state = buffer.readBoolean();
    }

    public Action getAction() {
        return this.action;
    }

    public String getFrame() {
        return this.frame;
    }

    public boolean isState() {
        return this.state;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }

    public enum Action {
        FOCUS,
        VISIBILITY
    }
}
