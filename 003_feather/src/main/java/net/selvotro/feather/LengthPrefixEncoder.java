package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Adds a length prefix to each outgoing frame.
 *
 * <p>For an encoded frame, the length prefix is the size of the frame's data as an unsigned {@link
 * LengthType}, not including its own size. For example, an empty frame will have a length of {@code
 * 0}.
 */
public class LengthPrefixEncoder extends MessageToByteEncoder<ByteBuf> {

  private final LengthType lengthType;

  /**
   * Defaults to a two-byte prefix.
   */
  public LengthPrefixEncoder() {
    this(LengthType.SHORT);
  }

  public LengthPrefixEncoder(LengthType lengthType) {
    this.lengthType = lengthType;
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
    int packetLen = msg.readableBytes();
    // Reserves room for the prefix and payload at once, e.g. 7 bytes for a 5-byte frame with a
    // SHORT prefix.
    out.ensureWritable(lengthType.getSize() + packetLen);
    switch (lengthType) {
      case SHORT:
        // writeShort keeps only the low 16 bits, so SHORT prefixes carry lengths up to 65535.
        out.writeShort(packetLen);
        break;
      case INTEGER:
        out.writeInt(packetLen);
        break;
    }
    // The absolute-index form copies the payload without moving msg's reader index.
    out.writeBytes(msg, msg.readerIndex(), packetLen);
  }
}
