package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

/**
 * Handler that relays every message it reads to the splice
 * connection's channel.
 */
public class RelayHandler extends ChannelInboundHandlerAdapter {

    /**
     * the connection to the proxy.
     */
    private final ProxyConnection proxyConnection;
    /**
     * The connection whose channel receives the relayed messages.
     */
    private final ProxyBackendHandler spliceConnection;

    /**
     * channel for the handler
     */
    private Channel channel;

    /**
     * Default constructor.
     *
     * @param relayConnection the currently active connection.
     * @param spliceConnection the connection to relay messages to.
     */
    public RelayHandler(final ProxyConnection relayConnection, final ProxyBackendHandler spliceConnection) {
        this.proxyConnection = relayConnection;
        this.spliceConnection = spliceConnection;
    }

    @Override
    public void channelRegistered(final ChannelHandlerContext ctx) {
        // Null until the channel is registered.
        this.channel = ctx.channel();
    }

    @Override
    public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        // Messages read while the splice channel is inactive are not forwarded.
        if (this.spliceConnection.getChannel().isActive()) {
            this.spliceConnection.getChannel().writeAndFlush(msg).addListener((ChannelFutureListener) future -> {
                if (!future.isSuccess()) {
                    // A failed write closes the channel that was written to, which is the splice
                    // channel.
                    future.channel().close();
                }
            });
        } else {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        // When this side goes inactive, the splice channel is closed as well.
        if (this.spliceConnection.getChannel() != null) {
            this.spliceConnection.getChannel().close();
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        cause.printStackTrace();
        // Any exception closes this side's channel.
        ctx.close();
    }

    /**
     * Method to get the channel.
     *
     * @return the channel associated to the handler.
     */
    public Channel getChannel() {
        return this.channel;
    }
}
