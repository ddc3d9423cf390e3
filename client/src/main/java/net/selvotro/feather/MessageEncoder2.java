package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.capnproto.MessageBuilder;
import org.capnproto.SerializePacked;

/**
 * Netty encoder that writes each Cap'n Proto MessageBuilder in packed form straight into the
 * outbound ByteBuf.
 */
public class MessageEncoder2 extends MessageToByteEncoder<MessageBuilder> {

    protected void encodeMessage(ChannelHandlerContext ctx, MessageBuilder msg, ByteBuf out) throws IOException {
        // Writes through the channel adapter below with no intermediate buffer.
        SerializePacked.writeToUnbuffered(new ByteBufChannel(out), msg);
    }

    @Override
    protected void encode(ChannelHandlerContext context, MessageBuilder o, ByteBuf buf) throws Exception {
        this.encodeMessage(context, o, buf);
    }

    static class ByteBufChannel implements WritableByteChannel {

        private final ByteBuf buffer;

        public ByteBufChannel(ByteBuf out) {
            this.buffer = out;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            // Returns the bytes written, measured as the writer index after minus before.
            // writeBytes consumes everything remaining in src and grows the buffer as needed.
            int count = buffer.writerIndex();
            this.buffer.writeBytes(src);
            return buffer.writerIndex() - count;
        }

        @Override
        public boolean isOpen() {
            // ByteBuf doesn't implement isOpen().  We just assume it is open.
            return true;
        }

        @Override
        public void close() throws IOException {
            // ByteBuf doesn't implement close(), so do nothing here.
        }
    }
}
