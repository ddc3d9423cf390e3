package net.selvotro.feather.serverapi.messaging.messages.server;

import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * A request from a UI frame; S2CFUIResponse answers it with the same id. Fields: id (var-int),
 * frame, channel, payload (strings).
 */
public final class C2SFUIRequest implements Message<Void> {
    private final int id;
    private final String frame;
    private final String channel;
    private final String payload;

    public C2SFUIRequest(int id, String frame, String channel, String payload) {
        this.id = id;
        this.frame = frame;
        this.channel = channel;
        this.payload = payload;
    }

    @Override
    public void write(SimpleMessageBuffer buffer) {
        buffer.writeVarInt(this.id);
        buffer.writeString(this.frame);
        buffer.writeString(this.channel);
        buffer.writeString(this.payload);
    }
}
