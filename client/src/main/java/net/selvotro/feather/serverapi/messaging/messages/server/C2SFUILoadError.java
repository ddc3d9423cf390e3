package net.selvotro.feather.serverapi.messaging.messages.server;

import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Reports that a UI frame failed to load. Fields: frame, error (strings).
 */
public final class C2SFUILoadError implements Message<Void> {
    private final String frame;
    private final String error;

    public C2SFUILoadError(String frame, String error) {
        this.frame = frame;
        this.error = error;
    }

    @Override
    public void write(SimpleMessageBuffer buffer) {
        buffer.writeString(this.frame);
        buffer.writeString(this.error);
    }
}
