/*
 * Carries a set of player UUIDs as a VarInt count followed by that many UUIDs; handlePacket does
 * nothing with them.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerIdSetPacket implements PacketSerializer {

    private Set<UUID> playerIds;

    public PlayerIdSetPacket() {
    }

    public PlayerIdSetPacket(Set<UUID> playerIds) {
        this.playerIds = playerIds;
    }

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
        // encode reads from the buffer: it replaces playerIds with a fresh HashSet, so duplicate
        // UUIDs in the data collapse into one entry.
        int size = VarIntCodec.readVarInt(in);
        this.playerIds = new HashSet<>();
        for (int i = 0; i < size; i++) {
            this.playerIds.add(PacketBuffers.readUuid(in));
        }
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {
        // decode writes the count, then each UUID in the set's iteration order; playerIds must
        // already be set.
        VarIntCodec.writeVarInt(out, this.playerIds.size());
        this.playerIds.forEach(x -> PacketBuffers.writeUuid(out, x));
    }

    @Override
    public void handlePacket(PacketListener2 handler) {

    }

    public Set<UUID> getPlayerIds() {
        return playerIds;
    }

}
