/*
 * Turns one framed message into a Packet. It reads a VarInt ID, asks the registry of the current
 * connection state for a packet, and lets that packet read the rest of the bytes. Unknown IDs are
 * passed on as the raw bytes instead. The decoder starts in LOGIN, and setState swaps the
 * registry, so later frames are looked up against the new state.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import net.selvotro.feather.ConnectionState.PacketRegistry;
import net.selvotro.feather.PacketCodec.Direction;

public class PacketDecoder extends MessageToMessageDecoder<ByteBuf> {

    private final Direction direction;
    private ConnectionState state;
    private PacketRegistry registry;

    public PacketDecoder(Direction direction) {
        this.direction = Preconditions.checkNotNull(direction, "direction");
        setState(ConnectionState.LOGIN);
    }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf buf, List<Object> list) {
        // skip empty packets
        if (!buf.isReadable()) {
            return;
        }

        // The slice is taken before the ID is read, so an unknown packet is forwarded whole, ID
        // bytes included.
        ByteBuf slice = buf.slice();

        int id = PacketCodec.readVarInt(buf);

        // A null result means this state has no packet for the ID.
        Packet packet = registry.getPacket(id);

        if (packet == null) {
            // Marks the frame as consumed. retain keeps the slice alive after
            // MessageToMessageDecoder releases the input buffer once decode returns.
            buf.skipBytes(buf.readableBytes());
            list.add(slice.retain());
        } else {
            try {
                packet.read(buf, direction);
            } catch (Exception e) {
                throw new CorruptedFrameException(String.format("Error decoding %s. Direction=%s, State=%s, ID=%x", packet.getClass(), direction, state, id), e);
            }

            // Leftover bytes mean the packet's read and the sender disagree on the layout, so the
            // frame is rejected rather than partly decoded.
            if (buf.isReadable()) {
                throw new CorruptedFrameException(String.format("Did not read full packet for %s. Direction=%s, State=%s, ID=%x", packet.getClass(), direction, state, id));
            }

            list.add(packet);
        }
    }

    public void setState(ConnectionState state) {
        this.state = state;
        registry = direction.getPacketRegistry(state);
    }
}
