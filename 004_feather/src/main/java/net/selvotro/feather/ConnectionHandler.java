/*
 * Sits last in a Netty pipeline and turns channel events into ConnectionCallbacks calls. The
 * Channel is stored on registration and cleared on unregistration; write, close, isClosed and
 * setState all read that field, so they act only between those two events. Decoded Packet objects
 * are passed to the listener through Packet.handle, and setState keeps this handler's state in
 * step with the PacketEncoder and PacketDecoder in the same pipeline.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.jetbrains.annotations.NotNull;

public class ConnectionHandler extends ChannelInboundHandlerAdapter {
    private Channel channel;
    private ConnectionCallbacks listener;
    private ConnectionState state = ConnectionState.LOGIN;

    public ConnectionHandler(ConnectionCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        // Stored so write, close and setState can reach the channel from outside the handler
        // callbacks.
        this.channel = ctx.channel();
        if (this.listener != null) {
            this.listener.onRegistered();
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) {
        if (this.listener != null) {
            this.listener.onUnregistered();
        }
        // Cleared after notifying, so isClosed reports true from here on and later writes are
        // dropped.
        this.channel = null;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        if (this.listener != null) {
            this.listener.onConnected();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (this.listener != null) {
            this.listener.onInactive();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            if (this.listener == null) {
                return;
            }

            // Each packet chooses its own callback through handle; an undecoded ByteBuf closes the
            // connection instead.
            if (msg instanceof Packet packet) {
                packet.handle(this.listener);
            } else if (msg instanceof ByteBuf) {
                ctx.close();
            }
        } finally {
            // Runs on every path, including the early return when no listener is set, because this
            // is the last handler and nothing downstream releases the message.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Errors after the channel is already inactive are ignored; anything the listener throws
        // is swallowed, so the close below still happens.
        if (ctx.channel().isActive()) {
            if (this.listener != null) {
                try {
                    this.listener.onException(cause);
                } catch (Exception ignored) {
                }
            }
            ctx.close();
        }
    }

    public void write(Object message) {
        Channel channel = this.channel;
        if (channel != null && channel.isActive()) {
            // Writes from other threads are handed to the channel's event loop; the void promise
            // means no future is returned, and writes while closed are silently dropped.
            if (channel.eventLoop().inEventLoop()) {
                channel.writeAndFlush(message, channel.voidPromise());
            } else {
                channel.eventLoop().execute(() ->
                    channel.writeAndFlush(message, channel.voidPromise())
                );
            }
        }
    }

    public void close() {
        if (!this.isClosed()) {
            this.channel.close();
        }
    }

    public boolean isClosed() {
        Channel channel = this.channel;
        return channel == null || !channel.isActive();
    }

    public Channel getChannel() {
        return this.channel;
    }

    public ConnectionCallbacks getListener() {
        return this.listener;
    }

    public void setListener(ConnectionCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before registration, leaving getState unchanged; the pipeline must hold both a
     * PacketEncoder and a PacketDecoder, or get returns null and the call throws.
     */
    public void setState(@NotNull ConnectionState state) {
        if (this.channel != null) {
            this.state = state;
            this.channel.pipeline().get(PacketEncoder.class).setState(state);
            this.channel.pipeline().get(PacketDecoder.class).setState(state);
        }
    }

    public ConnectionState getState() {
        return this.state;
    }
}
