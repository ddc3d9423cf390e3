/*
 * Connects a Netty channel to a session listener. Each channel lifecycle event calls one listener
 * hook, decoded packets from channelRead go to the listener, and errors reach the listener before
 * the channel is closed. The channel field is held only between registration and unregistration.
 * send, close, isClosed and setConnectionState all depend on that field.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.jetbrains.annotations.NotNull;

public class PacketChannelHandler extends ChannelInboundHandlerAdapter {

    /**
     * Null before registration and after unregistration. send and isClosed copy it to a local
     * first, so it cannot be cleared between their check and their use.
     */
    private Channel channel;
    private PacketListener2 sessionHandler;
    /**
     * Changes only through setConnectionState and only while a channel is held, so before
     * registration it stays LOGIN.
     */
    private ConnectionState connectionState = ConnectionState.LOGIN;

    public PacketChannelHandler(PacketListener2 sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
        if (sessionHandler != null) {
            sessionHandler.onStart();
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) {
        if (sessionHandler != null) {
            sessionHandler.onStop();
        }
        this.channel = null;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        if (sessionHandler != null) {
            sessionHandler.onTick();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (sessionHandler != null) {
            sessionHandler.onClose();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, final Object msg) {
        // The finally block releases msg on every path, including when no listener is set and when
        // undecoded bytes close the connection.
        try {
            if (sessionHandler == null) {
                return;
            }

            if (msg instanceof PacketSerializer packet) {
                packet.handlePacket(sessionHandler);
            } else if (msg instanceof ByteBuf) {
                // Undecoded data: close the connection.
                ctx.close();
            }
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Only an active channel reports the error and closes. An exception from the listener's
        // onError is swallowed so that the close still runs.
        if (ctx.channel().isActive()) {
            try {
                if (sessionHandler != null) {
                    sessionHandler.onError(cause);
                }
            } catch (Exception ignored) {}

            ctx.close();
        }
    }

    public void send(Object msg) {
        final Channel current = this.channel;
        if (current != null && current.isActive()) {
            // The write always runs on the channel's event loop: directly when the caller is
            // already on it, otherwise queued there. With the void promise no future reports a
            // failed write. Messages are dropped when there is no channel or it is inactive.
            if (current.eventLoop().inEventLoop()) {
                current.writeAndFlush(msg, current.voidPromise());
            } else {
                current.eventLoop().execute(() -> current.writeAndFlush(msg, current.voidPromise()));
            }
        }
    }

    public void close() {
        if (!this.isClosed()) {
            this.channel.close();
        }
    }

    public boolean isClosed() {
        final Channel current = this.channel;
        return current == null || !current.isActive();
    }

    public Channel getChannel() {
        return this.channel;
    }

    public PacketListener2 getSessionHandler() {
        return this.sessionHandler;
    }

    public void setSessionHandler(PacketListener2 sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * Before registration the call does nothing. After registration the pipeline must hold both a
     * PacketEncoder and a PacketDecoder, because pipeline get returns null for a missing handler.
     */
    public void setConnectionState(@NotNull ConnectionState newState) {
        // We can't perform this action if we aren't currently connected.
        if (this.channel != null) {
            this.connectionState = newState;

            // Alter the encoding and decoding protocols
            this.channel.pipeline().get(PacketEncoder.class).setState(newState);
            this.channel.pipeline().get(PacketDecoder.class).setState(newState);
        }
    }

    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

}
