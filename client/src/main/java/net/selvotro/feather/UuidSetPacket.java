/*
 * Packet carrying a set of UUIDs, which encode reads from the buffer as a VarInt count followed by
 * that many UUIDs. decode writes nothing, and handlePacket passes the packet to the listener's
 * onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UuidSetPacket implements PacketSerializer {

    private Set<UUID> uuids;

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
        // Each call replaces the set. Duplicate UUIDs collapse, so the set may be smaller than the
        // count.
        this.uuids = new HashSet<>();

        int size = VarIntCodec.readVarInt(in);
        for (int i = 0; i < size; i++) {
            this.uuids.add(PacketBuffers.readUuid(in));
        }
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {

    }

    @Override
    public void handlePacket(PacketListener2 handler) {
        handler.onPacket(this);
    }

    public Set<UUID> getUuids() {
        return uuids;
    }

}
