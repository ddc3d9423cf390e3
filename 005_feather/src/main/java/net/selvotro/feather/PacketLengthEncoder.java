/*
 * Prefixes each outbound ByteBuf with its readable length, in 2 or 4 bytes as the PacketLengthType
 * says, then copies the body, matching the framing PacketLengthDecoder reads.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketLengthEncoder extends MessageToByteEncoder<ByteBuf> {

    private final PacketLengthType lengthType;

    public PacketLengthEncoder() {
        this(PacketLengthType.SHORT);
    }

    public PacketLengthEncoder(PacketLengthType lengthType) {
        this.lengthType = lengthType;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
        int readableBytes = msg.readableBytes();
        // Reserves room for the prefix and the body at once; a 4-byte body with an INTEGER prefix
        // needs 8 bytes.
        out.ensureWritable(this.lengthType.getSize() + readableBytes);

        switch (this.lengthType){
            case SHORT:
                // writeShort keeps only the low 16 bits of the length.
                out.writeShort(readableBytes);
                break;
            case INTEGER:
                out.writeInt(readableBytes);
                break;
        }

        // Copies by absolute index, so this step does not move msg's reader index.
        out.writeBytes(msg, msg.readerIndex(), readableBytes);
    }
}
