package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Splits the stream into frames, each prefixed by a VarInt length of at most 3 bytes (21 bits, so
 * at most 2,097,151). A third byte that still has its continuation bit set is rejected as corrupt.
 */
public class VarIntFrameDecoder extends ByteToMessageDecoder {
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (!in.isReadable()) {
            return;
        }
        final int readerIndex = in.readerIndex();

        // The VarInt length prefix may span at most 3 bytes
        for (int skip = 0; skip < 3; ++skip) {
            if (!in.isReadable()) {
                // No more bytes to read, wait for more data to arrive
                in.readerIndex(readerIndex);
                return;
            }

            byte byteRead = in.readByte();
            // A non-negative byte ends the VarInt. Rewinding lets readVarInt parse the whole
            // prefix from its first byte.
            if (byteRead >= 0) {
                in.readerIndex(readerIndex);
                int packetLength = VarIntCodec.readVarInt(in);
                // A zero length consumes only the prefix and emits no frame.
                if (packetLength == 0) {
                    return;
                }

                // Rewinding leaves the prefix unread, so a later call re-reads it once the whole
                // frame has arrived.
                if (in.readableBytes() < packetLength) {
                    in.readerIndex(readerIndex);
                    return;
                }

                // retain keeps the slice usable after the decoder releases its accumulated input
                // buffer.
                out.add(in.readSlice(packetLength).retain());
                return;
            }

            // A negative byte has the continuation bit set, so the VarInt goes on
        }

        throw new CorruptedFrameException("Malformed VarInt");
    }
}
