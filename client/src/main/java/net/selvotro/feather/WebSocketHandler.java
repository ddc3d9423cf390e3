/*
 * Netty inbound handler that links a WebSocket channel to a ChatServerClient. Text frames go to
 * handleMessage, the completed client handshake triggers onConnected, and channel inactivity
 * triggers onDisconnected. SSL handshake results are consumed here, and failures are reported to
 * Sentry unless their root cause is a not-yet-valid certificate. The channel is captured at
 * registration, and send, close and isClosed act on it afterwards. The handshakeComplete flag
 * changes only through its setter.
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

public class WebSocketHandler extends ChannelInboundHandlerAdapter {

    private final @NotNull ChatServerClient client;
    private Channel channel;
    private boolean handshakeComplete;

    WebSocketHandler(@NotNull ChatServerClient client) {
        this.client = client;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        this.client.onDisconnected();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Text frames are consumed here, so the frame is released even if handleMessage throws;
        // other messages go on down the pipeline, which then owns them.
        if (msg instanceof TextWebSocketFrame textFrame) {
            try {
                this.client.handleMessage(textFrame.text());
            } finally {
                ReferenceCountUtil.release(msg);
            }
        } else {
            super.channelRead(ctx, msg);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Every client handshake state event stops here; only HANDSHAKE_COMPLETE notifies the
        // client.
        if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent handshakeEvent) {
            if (handshakeEvent == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                this.client.onConnected();
            }
            return;
        }

        if (evt instanceof SslHandshakeCompletionEvent sslEvent) {
            // Successful handshakes and not-yet-valid certificate failures are dropped silently,
            // and other failures are reported with a chat_client context tag; none of these events
            // reach later handlers.
            if (sslEvent.isSuccess() || rootCause(sslEvent.cause()) instanceof CertificateNotYetValidException) {
                return;
            }

            SentryReporter.captureThrowable(sslEvent.cause(), scope -> {
                scope.setTag("context", "chat_client");
            });
            return;
        }

        super.userEventTriggered(ctx, evt);
    }

    public void send(Object message) {
        // A message that cannot be written is dropped; a reference-counted one is released first,
        // since nothing else would free it.
        if (this.channel == null || !this.channel.isActive() || !this.channel.isWritable()) {
            if (message instanceof ReferenceCounted) {
                ReferenceCountUtil.release(message);
            }
            return;
        }
        if (this.channel.eventLoop().inEventLoop()) {
            this.channel.writeAndFlush(message).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            // Off the event loop, the same write is scheduled there rather than performed on the
            // calling thread.
            this.channel.eventLoop().execute(() -> {
                this.channel.writeAndFlush(message).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            });
        }
    }

    public void close() {
        // No-op before registration or once the channel is already closed.
        if (this.channel == null || !this.channel.isOpen()) {
            return;
        }
        this.channel.close();
    }

    public boolean isClosed() {
        // Also true before the channel was registered.
        return this.channel == null || !this.channel.isActive();
    }

    public void setHandshakeComplete(boolean complete) {
        this.handshakeComplete = complete;
    }

    public boolean isHandshakeComplete() {
        return this.handshakeComplete;
    }

    /**
     * Follows getCause to the deepest cause, e.g. an exception wrapping one that wraps
     * CertificateNotYetValidException returns that innermost one; stopping when a cause is itself
     * guards against a direct self-reference.
     */
    private static Throwable rootCause(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Throwable current = throwable;
        while (current.getCause() != null && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }
}
