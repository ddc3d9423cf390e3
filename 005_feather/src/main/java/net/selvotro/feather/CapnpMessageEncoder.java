/*
 * Netty encoder that writes each Cap'n Proto message into the outbound buffer in packed form, by
 * wrapping the target ByteBuf in a minimal WritableByteChannel that SerializePacked writes to
 * directly.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.capnproto.MessageBuilder;
import org.capnproto.SerializePacked;

public class CapnpMessageEncoder
        extends MessageToByteEncoder<MessageBuilder> {

    @Override
    protected void encode(
            ChannelHandlerContext ctx,
            MessageBuilder msg,
            ByteBuf out) {
        SerializePacked.writeToUnbuffered(new ByteBufChannel(out), msg);
    }

    static class ByteBufChannel implements WritableByteChannel {

        private final ByteBuf target;

        public ByteBufChannel(ByteBuf out) {
            target = out;
        }

        @Override
        public int write(ByteBuffer src) {
            int i = target.writerIndex();
            target.writeBytes(src);
            // Returns the bytes actually appended, measured by the change in writer index, as the
            // channel contract expects.
            return target.writerIndex() - i;
        }

        @Override
        public boolean isOpen() {
            // Always reports open, and close does nothing, because the ByteBuf is handed in by the
            // Netty pipeline for this one encode call.
            return true;
        }

        @Override
        public void close() {
        }
    }
}
