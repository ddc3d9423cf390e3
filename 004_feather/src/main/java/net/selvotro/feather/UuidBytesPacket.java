/*
 * Outbound-only packet. write sends a VarInt count, that many UUIDs and then a byte array, while
 * read and handle do nothing.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.UUID;

import net.selvotro.feather.PacketCodec.Direction;

public class UuidBytesPacket implements Packet {

    private Set<UUID> uuids;
    private byte[] data;

    public UuidBytesPacket() {
    }

    public UuidBytesPacket(Set<UUID> uuids, byte[] data) {
        this.uuids = uuids;
        this.data = data;
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
        // Needs the two-argument constructor; with the empty one, uuids is null and this call
        // throws. Example: two UUIDs give count 2, then both UUIDs, then the bytes.
        PacketCodec.writeVarInt(buf, uuids.size());

        for (UUID uuid : uuids) {
            PacketCodec.writeUuid(buf, uuid);
        }

        PacketCodec.writeBytes(buf, data);
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
    }
}
