/*
 * Prefixes each outgoing buffer with its length as a VarInt and copies the bytes after it. There
 * is one shared instance with no per-channel state, which is what Sharable requires.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

@ChannelHandler.Sharable
public class VarIntFrameEncoder extends MessageToByteEncoder<ByteBuf> {

    public static final VarIntFrameEncoder INSTANCE = new VarIntFrameEncoder();

    private VarIntFrameEncoder() {}

    @Override
    protected void encode(ChannelHandlerContext context, ByteBuf buf, ByteBuf out) {
        int len = buf.readableBytes();
        // Reserves room for the prefix and the body at once.
        out.ensureWritable(PacketCodec.varIntSize(len) + len);
        PacketCodec.writeVarInt(out, len);
        // The copy uses an absolute index, so the reader index of buf does not move.
        out.writeBytes(buf, buf.readerIndex(), len);
    }
}
