/*
 * Splits the incoming byte stream into frames, each preceded by a VarInt length of at most three
 * bytes. A frame is emitted only once all its bytes have arrived. Otherwise the decoder rewinds so
 * the prefix is read again when more data comes.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class VarIntFrameDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf buf, List<Object> list) {
        if (!buf.isReadable()) {
            return;
        }

        int origReader = buf.readerIndex();

        // A byte with its top bit clear, non-negative as a Java byte, ends the VarInt. Three bytes
        // give 21 bits, so lengths reach up to 2097151. Example: 300 arrives as 0xAC 0x02; the
        // first byte is negative, and the second ends the VarInt.
        for (int i = 0; i < 3; i++) {
            if (!buf.isReadable()) {
                buf.readerIndex(origReader);
                return;
            }

            byte b = buf.readByte();

            if (b >= 0) {
                buf.readerIndex(origReader);

                int len = PacketCodec.readVarInt(buf);

                if (len == 0) {
                    // empty packets are allowed, skip them
                    return;
                }

                // For an incomplete frame, the decoder rewinds past the length too, so the next
                // call parses it again with the added bytes.
                if (buf.readableBytes() < len) {
                    buf.readerIndex(origReader);
                    return;
                }

                // The slice shares the cumulation buffer, and retain keeps it valid after
                // ByteToMessageDecoder releases that buffer.
                list.add(buf.readSlice(len).retain());
                return;
            }
        }

        // Reached only when all three bytes had the top bit set.
        throw new CorruptedFrameException("Malformed VarInt");
    }
}
