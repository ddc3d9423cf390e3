/*
 * Netty outbound handler that copies each outgoing ByteBuf to the output after a VarInt of its
 * readable length. It keeps no fields, which is what allows it to be marked Sharable.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

// Prefixes each frame with its length as a VarInt of at most three bytes.
@ChannelHandler.Sharable
public class PacketLengthEncoder extends MessageToByteEncoder<ByteBuf> {

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf in, ByteBuf out) {
        final int packetLengthSize = in.readableBytes();
        final int varIntSize = VarIntCodec.varIntSize(packetLengthSize);

        // Three VarInt bytes carry 21 bits, so lengths up to 2097151 pass; the bound named in the
        // message, 8 * 262144, equals 2097152.
        if (varIntSize > 3) {
            throw new EncoderException("Packet too big (is " + packetLengthSize + ", should be less than " + 8 * 262144 + ')');
        }

        out.ensureWritable(varIntSize + packetLengthSize);
        VarIntCodec.writeVarInt(out, packetLengthSize);
        // Copying by absolute index leaves in's reader index where it was.
        out.writeBytes(in, in.readerIndex(), packetLengthSize);
    }
}
