/*
 * Netty decoder that splits the inbound stream into frames, each preceded by an unsigned 16-bit or
 * a signed 32-bit big-endian length, and passes each frame body downstream as a retained slice.
 * For an incomplete frame the reader index goes back to the frame start, so the next call retries
 * once more bytes have arrived.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class PacketLengthDecoder extends ByteToMessageDecoder {

    private final PacketLengthType lengthType;

    public PacketLengthDecoder() {
        this(PacketLengthType.SHORT);
    }

    public PacketLengthDecoder(PacketLengthType lengthType) {
        this.lengthType = lengthType;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (!in.isReadable()) {
            return;
        }

        int startIndex = in.readerIndex();

        int length;
        switch (this.lengthType) {
            case SHORT:
                // An incomplete length field returns before anything is read, leaving the index
                // unchanged.
                if (in.readableBytes() < Short.BYTES) {
                    return;
                }
                // Read as unsigned, so a SHORT prefix ranges from 0 to 65535 and is never
                // negative.
                length = Short.toUnsignedInt(in.readShort());
                break;
            case INTEGER:
                if (in.readableBytes() < Integer.BYTES) {
                    return;
                }
                // An INTEGER prefix above 2^31-1 reads as negative and is rejected below.
                length = in.readInt();
                break;
            default:
                throw new IllegalStateException("Unknown packet length type: " + this.lengthType);
        }

        // A zero length consumes only the prefix and emits nothing.
        if (length == 0) {
            return;
        }

        if (length < 0) {
            throw new CorruptedFrameException("Invalid packet length " + length);
        }

        if (in.readableBytes() < length) {
            // part of the message is missing, we reset the reader index
            in.readerIndex(startIndex);
            return;
        }

        // The slice shares memory with the accumulated input; retain() gives the downstream
        // handler its own reference to release.
        out.add(in.slice(in.readerIndex(), length).retain());
        in.skipBytes(length);
    }
}
