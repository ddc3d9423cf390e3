/*
 * Netty inbound handler that connects a WebSocket channel to a ChatServerClient. It stores the
 * channel when it is registered and passes each text frame's content to handleMessage. It reports
 * WebSocket handshake completion as onConnected and channel loss as onDisconnected. Outgoing
 * messages go through send, which moves onto the channel's event loop when called from another
 * thread. The authenticated flag is only stored here, and callers set and read it.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.ReferenceCounted;

import java.security.cert.CertificateNotYetValidException;

import org.jetbrains.annotations.NotNull;

public class ChatConnectionHandler extends ChannelInboundHandlerAdapter {
    @NotNull private final ChatServerClient handler;
    private Channel channel;
    private boolean authenticated;

    ChatConnectionHandler(
        @NotNull ChatServerClient chatServerHandler) {
        handler = chatServerHandler;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        handler.onDisconnected();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Text frames are consumed here and released in the finally block even when handleMessage
        // throws; any other message goes down the pipeline unreleased, for later handlers to own.
        if (msg instanceof TextWebSocketFrame frame) {
            try {
                handler.handleMessage(frame.text());
            } finally {
                ReferenceCountUtil.release(msg);
            }
        } else {
            super.channelRead(ctx, msg);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent handshakeEvent) {
            // Other handshake states, such as a timeout, are swallowed here and not passed to
            // later handlers.
            if (handshakeEvent == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) handler.onConnected();
        } else if (evt instanceof SslHandshakeCompletionEvent sslEvent) {
            if (!sslEvent.isSuccess()) {
                Throwable cause = sslEvent.cause();
                // A failure whose deepest cause is CertificateNotYetValidException, meaning the
                // certificate is not yet valid by the local clock, is not sent to Sentry; every
                // other failed TLS handshake is.
                boolean isTimeSkewed = getRootCause(cause) instanceof CertificateNotYetValidException;
                if (!isTimeSkewed) {
                    SentryReporter.captureThrowable(sslEvent.cause(), scope -> scope.setTag("context", "chat_client"));
                }
            }
        } else super.userEventTriggered(ctx, evt);
    }

    /** Writes and flushes a message, or releases it if the channel cannot take it. */
    public void send(Object msg) {
        if (channel != null && channel.isActive() && channel.isWritable()) {
            // A write from a foreign thread is queued on the event loop; FIRE_EXCEPTION_ON_FAILURE
            // turns a failed write into an exceptionCaught event in the pipeline.
            if (channel.eventLoop().inEventLoop()) {
                channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            } else channel.eventLoop().execute(() -> channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE));
        } else if (msg instanceof ReferenceCounted) {
            ReferenceCountUtil.release(msg);
        }
    }

    public void close() {
        if (channel != null && channel.isOpen()) channel.close();
    }

    /**
     * Also true before channelRegistered has run, because channel is still null then.
     */
    public boolean isClosed() {
        return channel == null || !channel.isActive();
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Follows getCause until it is null or points back to itself, so a self-referencing cause
     * cannot loop forever; null input gives null.
     */
    private static Throwable getRootCause(Throwable throwable) {
        if (throwable == null) return null;
        Throwable rootCause = throwable;
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) rootCause = rootCause.getCause();
        return rootCause;
    }
}
