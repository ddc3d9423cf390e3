/*
 * Carries a player UUID and a byte array; encode fills both by reading a UUID and then a byte
 * array from the buffer, and handlePacket passes the packet to the listener's onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public class UuidBytesPacket implements PacketSerializer {

    private UUID playerId;
    private byte[] data;

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
        this.playerId = PacketBuffers.readUuid(in);
        this.data = PacketBuffers.readByteArray(in);
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {
    }

    @Override
    public void handlePacket(PacketListener2 handler) {
        handler.onPacket(this);
    }

    public byte[] getData() {
        return data;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
