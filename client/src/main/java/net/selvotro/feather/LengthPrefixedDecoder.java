/*
 * Splits an inbound byte stream into frames that each start with a variable-length integer giving
 * the payload size, and emits each payload as its own buffer once all of its bytes have arrived.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

import net.minecraft.class_8762;

import org.jetbrains.annotations.Nullable;

public class LengthPrefixedDecoder extends ByteToMessageDecoder {
  @Nullable
  private final class_8762 monitor;

  public LengthPrefixedDecoder(@Nullable class_8762 monitor) {
    this.monitor = monitor;
  }

  @Override
  protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
    int readerIndexBefore = in.readerIndex();

    final var lengthInt = VarIntCodec.peekVarInt(in);

    // A -1 from peekVarInt ends the call with no output, so Netty's decoder loop stops and calls
    // decode again when more bytes arrive.
    if(lengthInt == -1) {
      return;
    }

    if(lengthInt == 0) {
      throw new CorruptedFrameException("Frame length cannot be zero");
    }

    final int length = lengthInt;

    // Too few payload bytes: the reader index goes back to where this call began, so the next call
    // parses the length prefix again from the start.
    if (in.readableBytes() < length) {
      in.readerIndex(readerIndexBefore);
      return;
    }

    if(monitor != null) {
      // Reports the whole frame size: the payload length plus however far the reader index has
      // moved since the call began. For example, a 300-byte payload behind a 2-byte prefix reports
      // 302.
      monitor.method_53504(length + (in.readerIndex() - readerIndexBefore));
    }

    out.add(in.readBytes(length));
  }
}
