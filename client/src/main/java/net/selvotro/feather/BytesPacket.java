/*
 * Inbound-only packet that pairs a UUID with a byte array. write sends nothing, and handling
 * passes the packet to the listener's handle overload.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public class BytesPacket implements Packet {

    private UUID uuid;
    private byte[] data;

    public BytesPacket() {

    }

    @Override
    public void read(ByteBuf buf, PacketBuffers.Direction direction) {
        // The UUID comes first and the array after it, so swapping these two reads would misparse
        // the buffer.
        this.uuid = PacketBuffers.readUuid(buf);
        this.data = PacketBuffers.readByteArray(buf);
    }

    @Override
    public void write(ByteBuf out, PacketBuffers.Direction direction) {

    }

    @Override
    public void handle(NetworkListener handler) {
        handler.handle(this);
    }

    public byte[] getData() {
        return this.data;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
