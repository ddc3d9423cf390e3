/*
 * Prefixes each outgoing ByteBuf with its readable length as a VarInt. Because it holds no state,
 * one shared instance can serve every pipeline.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

@ChannelHandler.Sharable
public class VarIntFrameEncoder extends MessageToByteEncoder<ByteBuf> {

  public static final VarIntFrameEncoder INSTANCE = new VarIntFrameEncoder();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private VarIntFrameEncoder() {
  }

  @Override
  protected void encode(ChannelHandlerContext context, ByteBuf msg, ByteBuf out) {
    int readableBytes = msg.readableBytes();
    int varIntSize = VarIntCodec.varIntSize(readableBytes);
    // Reserving the prefix and the payload together avoids growing the output buffer twice.
    out.ensureWritable(readableBytes + varIntSize);
    VarIntCodec.writeVarInt(out, readableBytes);
    // Copying with an explicit index leaves msg's reader index unchanged. MessageToByteEncoder
    // releases msg after encode returns.
    out.writeBytes(msg, msg.readerIndex(), readableBytes);
  }
}
