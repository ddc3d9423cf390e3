/*
 * Splits an inbound byte stream into frames, each led by a big-endian length: unsigned 16-bit by
 * default, or signed 32-bit when INTEGER is chosen. Frames go out as retained slices of the input,
 * with no copy.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class PacketLengthDecoder extends ByteToMessageDecoder {
    private final LengthType lengthType;

    public PacketLengthDecoder() {
        this(LengthType.SHORT);
    }

    public PacketLengthDecoder(LengthType lengthType) {
        this.lengthType = lengthType;
    }

    /**
     * With prefix 00 05 and only three body bytes, the reader index goes back before the prefix
     * and the call waits for more. With five body bytes, a five-byte slice is emitted.
     */
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (!in.isReadable()) {
            return;
        }

        int readerIndex = in.readerIndex();
        int packetLength;
        switch (this.lengthType) {
            case SHORT:
                if (in.readableBytes() < Short.BYTES) {
                    return;
                }
                packetLength = Short.toUnsignedInt(in.readShort());
                break;
            case INTEGER:
                if (in.readableBytes() < Integer.BYTES) {
                    return;
                }
                packetLength = in.readInt();
                break;
            default:
                throw new IllegalStateException("Unknown packet length type: " + this.lengthType);
        }

        // A zero length consumes only its prefix and emits nothing.
        if (packetLength == 0) {
            return;
        }

        // Only a 32-bit prefix can be negative, since a 16-bit one is read unsigned.
        if (packetLength < 0) {
            throw new CorruptedFrameException("Invalid packet length " + packetLength);
        }

        if (in.readableBytes() < packetLength) {
            in.readerIndex(readerIndex);
            return;
        }

        // Retaining keeps the shared memory alive after the base decoder releases its accumulated
        // input.
        out.add(in.slice(in.readerIndex(), packetLength).retain());
        in.skipBytes(packetLength);
    }
}
