/*
 * Inbound-only packet that decodes a VarInt count followed by that many UUIDs into a HashSet.
 * write emits nothing, and handle passes the packet to onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.selvotro.feather.PacketCodec.Direction;

public class UuidSetResponsePacket implements Packet {

    private Set<UUID> uuids;

    public UuidSetResponsePacket() {
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
        // The set is created before the count is read, so a read that fails midway leaves a partly
        // filled set rather than null.
        uuids = new HashSet<>();

        int count = PacketCodec.readVarInt(buf);
        for (int i = 0; i < count; i++) {
            uuids.add(PacketCodec.readUuid(buf));
        }
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
        callbacks.onPacket(this);
    }

    public Set<UUID> getUuids() {
        return uuids;
    }
}
