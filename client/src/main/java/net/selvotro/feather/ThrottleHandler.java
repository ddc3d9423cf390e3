/*
 * Inbound Netty handler that watches for throttling and close signals for the chat client. On a
 * full HTTP 429 or 503 response it passes the Retry-After header value, null when absent, to
 * applyRetryAfter. On a WebSocket close frame it passes the frame's status code to
 * handleCloseStatus. Every message is then forwarded unchanged.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

import org.jetbrains.annotations.NotNull;

final class ThrottleHandler extends ChannelInboundHandlerAdapter {

    @NotNull
    private final ChatServerClient handler;

    ThrottleHandler(@NotNull ChatServerClient handler) {
        this.handler = handler;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof FullHttpResponse response) {
            int status = response.status().code();
            if (status == HttpResponseStatus.TOO_MANY_REQUESTS.code()
                    || status == HttpResponseStatus.SERVICE_UNAVAILABLE.code()) {
                handler.applyRetryAfter(response.headers().get("Retry-After"));
            }
        } else if (msg instanceof CloseWebSocketFrame) {
            handler.handleCloseStatus(((CloseWebSocketFrame) msg).statusCode());
        }
        // Forwarding after inspection, for every message type, keeps later handlers receiving
        // everything; without it the message would stop here.
        ctx.fireChannelRead(msg);
    }
}
