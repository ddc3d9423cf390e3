/*
 * Netty inbound handler for a connection that has not yet authenticated. Every message is cast to
 * a client message reader. Only AUTHENTICATION_SUCCESS acts, and it does so by notifying the
 * connection. Any other type is logged as an error and dropped. Neither case forwards the message
 * down the pipeline.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UnauthenticatedRedstoneHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("UnauthenticatedRedstoneHandler");

    @NotNull
    private final RedstoneConnection connection;

    public UnauthenticatedRedstoneHandler(@NotNull RedstoneConnection connection) {
        this.connection = connection;

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // An earlier handler must deliver ClientMessageReader objects, or this cast throws
        // ClassCastException.
        final ClientNetwork.ClientMessage.ClientMessageReader packet = (ClientNetwork.ClientMessage.ClientMessageReader) msg;
        if (packet.getBody().which() != ClientNetwork.ClientMessage.ClientMessageBody.MessageType.AUTHENTICATION_SUCCESS) {
            LOG.error("received packet type {} while still unauthenticated", packet.getBody().which());
            return;
        }

        // Notifies the connection; this handler itself forwards nothing further.
        this.connection.onAuthenticated();
    }
}
