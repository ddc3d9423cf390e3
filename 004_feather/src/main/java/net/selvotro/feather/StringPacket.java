/*
 * Inbound-only packet carrying one string. read fills text through PacketCodec.readString, write
 * emits nothing, and handle passes the packet to onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.PacketCodec.Direction;

public class StringPacket implements Packet {

    private String text;

    public StringPacket() {
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
        text = PacketCodec.readString(buf);
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
        callbacks.onPacket(this);
    }

    /**
     * Returns null until read has run.
     */
    public String getText() {
        return text;
    }
}
