/*
 * Holds a set of player UUIDs and a raw audio byte array. Its decode method writes them to the
 * given buffer in this order: a VarInt count, each UUID in the set's iteration order, then the
 * byte array.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class AudioBroadcastPacket implements PacketSerializer {
    private Set<UUID> playerIds;
    private byte[] audioBytes;

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {

    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {
        // The count goes first so a reader knows how many UUIDs come before the audio bytes. An
        // empty set writes a count of zero and no UUIDs.
        VarIntCodec.writeVarInt(out, this.playerIds.size());
        for (UUID playerId : this.playerIds) {
            PacketBuffers.writeUuid(out, playerId);
        }

        PacketBuffers.writeByteArray(out, this.audioBytes);
    }

    @Override
    public void handlePacket(PacketListener2 handler) {

    }
}
