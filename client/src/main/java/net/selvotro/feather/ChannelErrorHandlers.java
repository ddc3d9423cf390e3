/*
 * Two pipeline handlers that log any caught exception, one for inbound and one for outbound work.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

public class ChannelErrorHandlers {

    public static class InboundErrorHandler extends ChannelInboundHandlerAdapter {
        /**
         * The exception is not passed to later handlers, and the channel stays open.
         */
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Loggers.LOGGER.error("Error during an inbound netty operation", cause);
        }
    }

    public static class OutboundErrorHandler extends ChannelOutboundHandlerAdapter {
        /**
         * Works like the inbound handler, with its own log message.
         */
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Loggers.LOGGER.error("Error during an outbound netty operation", cause);
        }
    }
}
