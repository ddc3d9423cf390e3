/*
 * Serializes each outbound Cap'n Proto message in packed form straight into the buffer Netty
 * supplies, adding no length prefix. A small channel adapter lets the Cap'n Proto writer target a
 * ByteBuf.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.capnproto.MessageBuilder;
import org.capnproto.SerializePacked;

public class CapnpMessageEncoder extends MessageToByteEncoder<MessageBuilder> {
    public CapnpMessageEncoder() {
    }

    protected void encode(ChannelHandlerContext ctx, MessageBuilder messageBuilder, ByteBuf byteBuf) throws Exception {
        SerializePacked.writeToUnbuffered(new CapnpMessageEncoder.ByteBufChannel(byteBuf), messageBuilder);
    }

    static class ByteBufChannel implements WritableByteChannel {
        private final ByteBuf byteBuf;

        public ByteBufChannel(ByteBuf byteBuf) {
            this.byteBuf = byteBuf;
        }

        /**
         * Copies all of src, growing the buffer as needed, and reports the bytes added.
         */
        public int write(ByteBuffer src) {
            int writerIndex = this.byteBuf.writerIndex();
            this.byteBuf.writeBytes(src);
            return this.byteBuf.writerIndex() - writerIndex;
        }

        public boolean isOpen() {
            return true;
        }

        /**
         * Does nothing, since the encoder base class owns and releases the buffer.
         */
        public void close() {
        }
    }
}
