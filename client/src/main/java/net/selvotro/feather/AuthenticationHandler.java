/*
 * Waits for the server's authentication success before any other traffic is handled. Only an
 * AUTHENTICATION_SUCCESS body calls onAuthenticated on the connection; every other message is
 * logged as an error and dropped without reaching later handlers.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.jetbrains.annotations.NotNull;

public class AuthenticationHandler extends ChannelInboundHandlerAdapter {

    private final @NotNull RedstoneConnection authCallback;

    public AuthenticationHandler(@NotNull RedstoneConnection authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj) {
        // Expects the envelope readers that RedstonePacketDecoder produces.
        FeatherMessages.Envelope.EnvelopeReader app = (FeatherMessages.Envelope.EnvelopeReader) obj;
        FeatherMessages.Envelope.Body.BodyReader body = app.getBody();

        if (body.which() != FeatherMessages.Envelope.Body.MessageType.AUTHENTICATION_SUCCESS) {
            Loggers.LOGGER.error("received packet type {} while still unauthenticated", body);
            return;
        }

        this.authCallback.onAuthenticated();
    }

}
