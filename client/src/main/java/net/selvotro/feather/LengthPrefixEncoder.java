/*
 * Frames each outgoing Netty ByteBuf by writing its readable byte count as a short or an int,
 * chosen by ValueSize, followed by the bytes themselves; the no-argument constructor picks SHORT.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class LengthPrefixEncoder extends MessageToByteEncoder<ByteBuf> {

    private final ValueSize prefixType;

    public LengthPrefixEncoder() {
        this(ValueSize.SHORT);
    }

    public LengthPrefixEncoder(final ValueSize type) {
        this.prefixType = type;
    }

    protected void writeFrame(final ChannelHandlerContext ctx, final ByteBuf msg, final ByteBuf out) {
        final int bodySize = msg.readableBytes();
        // Reserving room for the prefix and the body together means the output buffer grows at
        // most once; a 10-byte body reserves 10 plus the prefix size.
        out.ensureWritable(this.prefixType.getSize() + bodySize);

        switch (this.prefixType) {
            case SHORT -> out.writeShort(bodySize);
            case INTEGER -> out.writeInt(bodySize);
        }
        // Copies from readerIndex by absolute index, so msg's own reader index is left where it
        // was.
        out.writeBytes(msg, msg.readerIndex(), bodySize);
    }

    @Override
    protected void encode(final ChannelHandlerContext context, final ByteBuf msg, final ByteBuf buf) throws Exception {
        this.writeFrame(context, msg, buf);
    }
}
