/*
 * Packet holding one string that is read from a buffer and handed to a listener.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

/**
 * A packet whose data is a single string.
 */
public class StringPacket implements PacketSerializer {

    private String value;

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
        // Reads from the buffer in; value stays null until this runs.
        this.value = PacketBuffers.readString(in);
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {

    }

    @Override
    public void handlePacket(PacketListener2 handler) {
        handler.onPacket(this);
    }

    public String getValue() {
        return this.value;
    }
}
