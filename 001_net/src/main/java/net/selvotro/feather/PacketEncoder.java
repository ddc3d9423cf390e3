/*
 * Netty encoder that writes each outgoing PacketSerializer as its registry id, as a VarInt,
 * followed by whatever the packet writes into the same buffer. Ids come from a registry tied to
 * the connection state, and the encoder starts in LOGIN.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder<PacketSerializer> {
    private final PacketBuffers.Direction direction;
    private ConnectionState state;
    private ConnectionState.PacketRegistry registry;

    public PacketEncoder(PacketBuffers.Direction packetDirection) {
        this.direction = Preconditions.checkNotNull(packetDirection, "direction");
        this.setState(ConnectionState.LOGIN);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, PacketSerializer packet, ByteBuf out) {
        int packetId = this.registry.getId(packet);
        VarIntCodec.writeVarInt(out, packetId);
        packet.decode(out, direction);
    }

    /**
     * The cached registry is swapped along with the state, so later ids come from the new state's
     * table.
     */
    public void setState(ConnectionState newState) {
        this.state = newState;
        this.registry = this.direction.getPacketRegistry(newState);
    }
}
