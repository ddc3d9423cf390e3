/*
 * Writes a Packet as its VarInt ID, looked up in the current state's registry, followed by the
 * packet's own write output; no length prefix is added here. Like PacketDecoder it starts in
 * LOGIN, but it keeps its own state, so both need setState when the connection state changes.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import net.selvotro.feather.ConnectionState.PacketRegistry;
import net.selvotro.feather.PacketCodec.Direction;

public class PacketEncoder extends MessageToByteEncoder<Packet> {

    private final Direction direction;
    private ConnectionState state;
    private PacketRegistry registry;

    public PacketEncoder(Direction direction) {
        this.direction = Preconditions.checkNotNull(direction, "direction");
        setState(ConnectionState.LOGIN);
    }

    @Override
    protected void encode(ChannelHandlerContext context, Packet packet, ByteBuf buf) {
        // The ID must come first, since the decoding side reads it before handing the rest to the
        // packet.
        PacketCodec.writeVarInt(buf, registry.getId(packet));
        packet.write(buf, direction);
    }

    public void setState(ConnectionState state) {
        this.state = state;
        registry = direction.getPacketRegistry(state);
    }
}
