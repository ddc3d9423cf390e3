/*
 * Packet holding a set of UUIDs, encoded as a VarInt count followed by each UUID. read and write
 * use the same layout, and handle does nothing.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.selvotro.feather.PacketCodec.Direction;

public class UuidSetPacket implements Packet {

    private Set<UUID> uuids;

    public UuidSetPacket() {
    }

    public UuidSetPacket(Set<UUID> uuids) {
        this.uuids = uuids;
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
        // Reading replaces any set given to the constructor with a new HashSet. Repeated UUIDs in
        // the input collapse into one, so the set can end up smaller than size.
        int size = PacketCodec.readVarInt(buf);
        uuids = new HashSet<>();

        for (int i = 0; i < size; i++) {
            uuids.add(PacketCodec.readUuid(buf));
        }
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
        // The count is taken from the set itself, so it matches the number of UUIDs written.
        PacketCodec.writeVarInt(buf, uuids.size());
        uuids.forEach(uuid -> PacketCodec.writeUuid(buf, uuid));
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
    }

    public Set<UUID> getUuids() {
        return uuids;
    }
}
