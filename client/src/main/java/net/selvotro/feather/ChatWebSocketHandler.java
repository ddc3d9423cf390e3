/*
 * Netty inbound handler that joins a websocket client channel to a ChatServerClient. Text frames
 * go to handleMessage, a completed websocket handshake calls onConnected, and an inactive channel
 * calls onDisconnected. channelRegistered stores the channel that write, close and isClosed use,
 * so before registration the handler counts as closed and drops writes. A failed TLS handshake is
 * reported to Sentry unless its root cause is a certificate that is not yet valid. The ready flag
 * is only stored and returned here.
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

public class ChatWebSocketHandler extends ChannelInboundHandlerAdapter {
    @NotNull private final ChatServerClient listener;
    private Channel channel;
    private boolean ready;

    /*package-private*/ ChatWebSocketHandler(@NotNull ChatServerClient listener) {
        this.listener = listener;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx){
        this.channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx){
        this.listener.onDisconnected();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof TextWebSocketFrame){
            // The handler consumes text frames, so it releases them in finally even when
            // handleMessage throws; otherwise the frame's buffer would never be freed.
            try {
                this.listener.handleMessage(((TextWebSocketFrame) msg).text());
            } finally {
                ReferenceCountUtil.release(msg);
            }
        }else {
            // Other messages pass down the pipeline unreleased, and the next handler owns them.
            super.channelRead(ctx, msg);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
        if (event instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent){
            WebSocketClientProtocolHandler.ClientHandshakeStateEvent handshakeEvent =
                    (WebSocketClientProtocolHandler.ClientHandshakeStateEvent) event;

            // Only HANDSHAKE_COMPLETE triggers onConnected; other handshake states stop here and
            // are not forwarded.
            if (handshakeEvent == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE){
                this.listener.onConnected();
            }
        }else if (event instanceof SslHandshakeCompletionEvent){
            SslHandshakeCompletionEvent sslEvent = (SslHandshakeCompletionEvent) event;

            // Successful TLS handshake events also stop here without being forwarded.
            if (!sslEvent.isSuccess()){
                Throwable cause = rootCause(sslEvent.cause());
                // The root cause is used only for this filter; the report still carries the
                // original cause, so a wrapped CertificateNotYetValidException is skipped too.
                if (!(cause instanceof CertificateNotYetValidException)) {
                    SentryReporter.captureThrowable(sslEvent.cause(), scope ->
                            scope.setTag("context", "chat_client")
                    );
                }
            }
        }else {
            super.userEventTriggered(ctx, event);
        }
    }

    public void write(Object msg) {
        // An unwritable message is dropped, and a reference-counted one is released first because
        // the caller passed its ownership to write.
        if (this.channel == null || !this.channel.isActive() || !this.channel.isWritable()) {
            if (msg instanceof ReferenceCounted) {
                ReferenceCountUtil.release(msg);
            }
            return;
        }
        // The write always runs on the channel's event loop and is queued there when called from
        // another thread. FIRE_EXCEPTION_ON_FAILURE turns a failed write into an exceptionCaught
        // event.
        if (this.channel.eventLoop().inEventLoop()) {
            this.channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            this.channel.eventLoop().execute(() ->
                    this.channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE)
            );
        }
    }

    public void close() {
        if (this.channel != null && this.channel.isOpen())
            this.channel.close();
    }

    public boolean isClosed() {
        return this.channel == null || !this.channel.isActive();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Follows getCause until it is null or points back to itself. A null input returns null, and
     * instanceof is false for null, so such a failure is still reported.
     */
    private static Throwable rootCause(Throwable t) {
        if (t == null) return null;
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
