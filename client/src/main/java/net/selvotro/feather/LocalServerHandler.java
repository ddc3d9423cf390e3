/*
 * Relays messages read from the local game server onto the matching proxy splice channel, and ties
 * the two connections' lifetimes together by closing the splice when the local side goes inactive
 * or errors.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

public class LocalServerHandler extends ChannelInboundHandlerAdapter {
    private final ProxyConnector connection;
    private final ProxySpliceHandler splice;
    private Channel channel;

    public LocalServerHandler(
            ProxyConnector connection,
            ProxySpliceHandler splice
    ) {
        this.connection = connection;
        this.splice = splice;
    }

    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // When the splice is no longer active the message is dropped and released here, since this
        // handler is its last owner.
        if (splice.getChannel().isActive()) {
            splice.getChannel().writeAndFlush(msg)
                    .addListener((ChannelFutureListener) future -> {
                        if (!future.isSuccess()) {
                            // future.channel() is the splice channel, so a failed forward closes
                            // the splice.
                            future.channel().close();
                        }
                    });
        } else {
            ReferenceCountUtil.release(msg);
        }
    }

    public void channelInactive(ChannelHandlerContext ctx) {
        if (splice.getChannel() != null) {
            splice.getChannel().close();
        }
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        // Closing this channel leads to channelInactive, which also closes the splice.
        ctx.close();
    }

    public Channel getChannel() {
        return channel;
    }
}
