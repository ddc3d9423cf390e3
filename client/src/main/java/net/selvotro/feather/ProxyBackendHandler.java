/*
 * A Netty inbound handler for one proxied connection. When its channel becomes active, it writes
 * the connection's UUID as 16 bytes and then asks the ProxyConnection to open a local connection.
 * From then on, every message read here is relayed to that local channel. The order of callbacks
 * matters: channelRegistered stores the channel that sendConnectionId writes to, and channelActive
 * sets serverConnection, which channelRead and channelInactive both dereference. When this channel
 * goes inactive, the local channel is closed as well.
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

public class ProxyBackendHandler extends ChannelInboundHandlerAdapter {
    private final ProxyConnection proxyConnection;
    private final UUID connectionId;
    private Channel channel;
    private RelayHandler serverConnection;


    public ProxyBackendHandler(ProxyConnection proxyConnection, UUID connectionId) {
        this.proxyConnection = proxyConnection;
        this.connectionId = connectionId;
    }

    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.sendConnectionId();
        // This handler passes itself to connectLocal. The ID write above has already been issued,
        // so it goes out before any relayed data.
        this.serverConnection = this.proxyConnection.connectLocal(this);
    }

    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (this.serverConnection.getChannel() != null) {
            this.serverConnection.getChannel().close();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // A message that arrives while the local channel is inactive is released in the else
        // branch, so the reference-counted buffer is not leaked. A failed write closes
        // future.channel(), which is the local channel the write targeted.
        if (this.serverConnection.getChannel().isActive()) {
            this.serverConnection.getChannel().writeAndFlush(msg).addListener((ChannelFutureListener)
                    future -> {
                if (!future.isSuccess()) {
                    future.channel().close();
                }
            });
        } else {
            ReferenceCountUtil.release(msg);
        }
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        ctx.close();
    }

    private void sendConnectionId() {
        // The 16 bytes hold the most significant 64 bits followed by the least significant 64
        // bits, each written big-endian by ByteBuf.writeLong. When called off the channel's event
        // loop, the write is submitted to that loop instead.
        ByteBuf byteBuf = Unpooled.buffer(16);
        byteBuf.writeLong(this.connectionId.getMostSignificantBits());
        byteBuf.writeLong(this.connectionId.getLeastSignificantBits());
        if (channel.eventLoop().inEventLoop())
            this.channel.writeAndFlush(byteBuf).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        else
            this.channel.eventLoop().submit(() -> {
                this.channel.writeAndFlush(byteBuf).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            });
    }

    public Channel getChannel() {
        return channel;
    }
}
