/*
 * Two Netty handlers catch pipeline exceptions on the inbound and outbound sides and write each
 * one to a single shared logger, with a message that names the direction.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import org.apache.logging.log4j.Logger;

/**
 * These handlers only log. Neither forwards the exception down the pipeline nor closes the
 * channel.
 */
public class NettyExceptionHandlers {
    /**
     * Both nested handlers use this one static logger, so errors from either direction go to the
     * same named log.
     */
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("Wish");

    public static class InboundExceptionHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Passing the throwable as the last argument lets log4j record its stack trace, not
            // just its message.
            LOG.error("Error during an inbound netty operation", cause);
        }
    }

    public static class OutboundExceptionHandler extends ChannelOutboundHandlerAdapter {

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LOG.error("Error during an outbound netty operation", cause);
        }
    }
}
