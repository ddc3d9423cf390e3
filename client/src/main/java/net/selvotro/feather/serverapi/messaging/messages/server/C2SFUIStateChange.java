package net.selvotro.feather.serverapi.messaging.messages.server;

import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Reports a change of a UI frame. Fields: frame (string), state (enum).
 */
public final class C2SFUIStateChange implements Message<Void> {
    private final String frame;
    private final StateType state;

    public C2SFUIStateChange(String frame, StateType state) {
        this.frame = frame;
        this.state = state;
    }

    @Override
    public void write(SimpleMessageBuffer buffer) {
        buffer.writeString(this.frame);
        buffer.writeEnum(this.state);
    }

    public enum StateType {
        CREATED,
        DESTROYED,
        VISIBLE,
        INVISIBLE,
        FOCUS_GAINED,
        FOCUS_LOST
    }
}
