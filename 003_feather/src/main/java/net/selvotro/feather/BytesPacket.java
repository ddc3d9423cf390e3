package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public class BytesPacket implements Packet {

    private UUID uuid;
    private byte[] data;

    public BytesPacket() {

    }

    /**
     * The read order must match the sender's order: the UUID first, then the byte payload.
     */
    @Override
    public void read(ByteBuf buf, PacketSerializer.Direction direction) {
        this.uuid = PacketSerializer.readUuid(buf);
        this.data = PacketSerializer.readBytes(buf);
    }

    /**
     * Receive-only: nothing is written.
     */
    @Override
    public void write(ByteBuf out, PacketSerializer.Direction direction) {

    }

    @Override
    public void handle(NetworkListener handler) {
        handler.handlePacketF(this);
    }

    public byte[] getData() {
        return this.data;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
