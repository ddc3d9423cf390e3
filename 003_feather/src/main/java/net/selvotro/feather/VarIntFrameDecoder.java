/*
 * Splits the inbound byte stream into frames, each prefixed by a VarInt length of at most three
 * bytes. Each call emits at most one frame, as a retained slice. If the prefix or the body is
 * incomplete, the reader index is rewound so the same bytes are parsed again when more data
 * arrives.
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
    int readerIndex = buf.readerIndex();
    // A byte that is non-negative as a signed byte has its high bit clear and ends the VarInt.
    // Three bytes hold 21 bits, which is lengths up to 2097151. If all three bytes have the high
    // bit set, the frame is rejected.
    for (int i = 0; i < 3; i++) {
      if (!buf.isReadable()) {
        buf.readerIndex(readerIndex);
        return;
      }
      if (buf.readByte() >= 0) {
        buf.readerIndex(readerIndex);

        int length = PacketSerializer.readVarInt(buf);
        // The prefix bytes stay consumed, so a zero-length frame is skipped and nothing is
        // emitted.
        if (length == 0) {
          return;
        }
        if (buf.readableBytes() < length) {
          buf.readerIndex(readerIndex);
          return;
        }

        // The slice shares the accumulated buffer's memory. retain() keeps it alive after the
        // decoder releases that buffer, and the receiver must release the slice.
        list.add(buf.readSlice(length).retain());
        return;
      }
    }

    throw new CorruptedFrameException("Malformed VarInt");
  }
}
