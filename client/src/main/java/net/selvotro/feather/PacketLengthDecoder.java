/*
 * Splits a Netty byte stream into frames, each preceded by an unsigned 2-byte or signed 4-byte
 * length. Each complete frame is emitted as a slice without its prefix. The default is a short
 * prefix with no length limit beyond Integer.MAX_VALUE.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class PacketLengthDecoder extends ByteToMessageDecoder {
    private final ValueSize lengthType;
    private final int maxLength;

    public PacketLengthDecoder() {
        this(ValueSize.SHORT);
    }

    public PacketLengthDecoder(ValueSize type) {
        this(type, Integer.MAX_VALUE);
    }

    public PacketLengthDecoder(ValueSize type, int maxLength) {
        this.lengthType = type;
        this.maxLength = maxLength;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (!in.isReadable()) {
            return;
        }

        int readerIndex = in.readerIndex();

        int packetLength;
        switch (lengthType) {
            case SHORT -> {
                // Wait until the whole length prefix has arrived
                if (in.readableBytes() < Short.BYTES) {
                    return;
                }
                // Read as unsigned, so a short prefix covers lengths 0 to 65535.
                packetLength = Short.toUnsignedInt(in.readShort());
            }
            case INTEGER -> {
                if (in.readableBytes() < Integer.BYTES) {
                    return;
                }
                packetLength = in.readInt();
            }
            default -> throw new IllegalStateException("Unknown packet length type: " + this.lengthType);
        }

        // A zero length consumes its prefix and emits nothing.
        if (packetLength == 0) {
            return;
        }

        if (packetLength < 0 || packetLength > maxLength) {
            throw new CorruptedFrameException("Invalid packet length " + packetLength + " (max " + maxLength + ")");
        }

        if (in.readableBytes() < packetLength) {
            // An incomplete body rewinds to before the prefix, so the prefix is read again when
            // more bytes arrive. For example, prefix 5 with 3 bytes after it waits.
            in.readerIndex(readerIndex);
            return;
        }

        // The slice shares the accumulated buffer, which ByteToMessageDecoder releases later, so
        // retain keeps the frame alive for the next handler. skipBytes then moves past the body.
        out.add(in.slice(in.readerIndex(), packetLength).retain());
        in.skipBytes(packetLength);
    }
}
