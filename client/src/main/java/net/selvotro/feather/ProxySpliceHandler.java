/*
 * Handles one player's splice connection to the proxy. When it becomes active it sends the
 * player's UUID as 16 raw bytes and asks ProxyConnector to connect to the local server, then
 * forwards every read to that local channel. Closing either side closes the other through the
 * paired handlers.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.util.UUID;

public class ProxySpliceHandler extends ChannelInboundHandlerAdapter {
    private final ProxyConnector connection;
    private final UUID playerId;
    private Channel channel;
    private LocalServerHandler localHandler;

    public ProxySpliceHandler(
            ProxyConnector connection,
            UUID playerId
    ) {
        this.connection = connection;
        this.playerId = playerId;
    }

    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    public void channelActive(ChannelHandlerContext ctx) {
        sendPlayerId();
        // The splice channel was opened with auto-read off, so nothing is read until
        // connectLocal's listener turns auto-read on after the local connection succeeds.
        localHandler = connection.connectLocal(this);
    }

    public void channelInactive(ChannelHandlerContext ctx) {
        // localHandler is set in channelActive; its channel stays null if the local socket was
        // never registered.
        if (localHandler.getChannel() != null) {
            localHandler.getChannel().close();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (localHandler.getChannel().isActive()) {
            localHandler.getChannel().writeAndFlush(msg)
                    .addListener((ChannelFutureListener) future -> {
                        if (!future.isSuccess()) {
                            future.channel().close();
                        }
                    });
        } else {
            // Dropped data is released because it is not passed further down the pipeline.
            ReferenceCountUtil.release(msg);
        }
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

    private void sendPlayerId() {
        ByteBuf buf = Unpooled.buffer(16);
        // Most significant bits first, big-endian, giving the same layout ConnectorControlHandler
        // reads from the control channel.
        buf.writeLong(playerId.getMostSignificantBits());
        buf.writeLong(playerId.getLeastSignificantBits());

        if (channel.eventLoop().inEventLoop()) {
            channel.writeAndFlush(buf).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            channel.eventLoop().submit(() ->
                    channel.writeAndFlush(buf).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE)
            );
        }
    }

    public Channel getChannel() {
        return channel;
    }
}
