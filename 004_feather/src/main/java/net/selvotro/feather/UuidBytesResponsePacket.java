/*
 * Inbound-only packet holding one UUID and one byte array. read takes them in that order, write
 * emits nothing, and handle passes the packet to onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.selvotro.feather.PacketCodec.Direction;

public class UuidBytesResponsePacket implements Packet {

    private UUID uuid;
    private byte[] data;

    public UuidBytesResponsePacket() {
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
        // The UUID must come before the byte array in the frame.
        uuid = PacketCodec.readUuid(buf);
        data = PacketCodec.readBytes(buf);
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
        callbacks.onPacket(this);
    }

    public byte[] getData() {
        return data;
    }

    public UUID getUuid() {
        return uuid;
    }
}
