package net.selvotro.feather;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.Channels;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;

import org.apache.logging.log4j.Logger;
import org.capnproto.SerializePacked;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One Redstone link: a WebSocket carrying one packed Cap'n Proto message per binary frame. The
 * JWT goes in the upgrade headers; the backend answers with AUTHENTICATION_SUCCESS, which
 * {@link UnauthenticatedRedstoneHandler} reports through {@link #onAuthenticated()}.
 */
public class RedstoneConnection {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RedstoneConnection");

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int MAX_FRAME_LENGTH = 1 << 20;

    private static final String UNAUTHENTICATED_HANDLER = "unauthenticated-handler";
    private static final String AUTHENTICATED_HANDLER = "authenticated-handler";

    @NotNull
    private final RedstoneHandler redstoneHandler;
    @NotNull
    private final Provider<AuthenticatedRedstoneHandler> authenticatedHandler;

    @Nullable
    private volatile Channel channel;
    private volatile boolean closed;

    RedstoneConnection(@NotNull RedstoneHandler redstoneHandler, @NotNull Provider<AuthenticatedRedstoneHandler> authenticatedHandler) {
        this.redstoneHandler = redstoneHandler;
        this.authenticatedHandler = authenticatedHandler;
    }

    /**
     * The tree holds no Redstone address of its own, so the link goes to the host of the API
     * endpoint setting (WISH_API_URL, see {@link ApiEndpoint#getBaseUrl()}), with the WebSocket
     * scheme that matches its HTTP scheme.
     */
    @NotNull
    static URI redstoneUri() throws URISyntaxException {
        URI base = new URI(ApiEndpoint.getBaseUrl());
        String scheme = "https".equalsIgnoreCase(base.getScheme()) ? "wss" : "ws";
        return new URI(scheme, null, base.getHost(), base.getPort(), "/redstone", null, null);
    }

    void connect(@NotNull EventLoopGroup group, @Nullable String jwtToken) {
        final URI uri;
        final SslContext sslContext;
        try {
            uri = redstoneUri();
            sslContext = "wss".equals(uri.getScheme()) ? SslContextBuilder.forClient().build() : null;
        } catch (Exception e) {
            LOGGER.error("Cannot open the Redstone connection", e);
            return;
        }

        final int port = uri.getPort() != -1 ? uri.getPort() : (sslContext != null ? 443 : 80);

        DefaultHttpHeaders headers = new DefaultHttpHeaders();
        if (jwtToken != null) {
            headers.add("Authorization", "Bearer " + jwtToken);
        }

        final WebSocketClientProtocolHandler protocolHandler = new WebSocketClientProtocolHandler(
                WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, headers, MAX_FRAME_LENGTH));

        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .handler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(@NotNull Channel ch) {
                        // Inbound: bytes -> HTTP upgrade -> binary frames -> MessageReader ->
                        // envelope reader -> handler. Outbound runs the other way: MessageBuilder
                        // -> packed bytes -> binary frame.
                        if (sslContext != null) {
                            ch.pipeline().addLast("ssl-handler", sslContext.newHandler(ch.alloc(), uri.getHost(), port));
                        }
                        ch.pipeline()
                                .addLast("http-codec", new HttpClientCodec())
                                .addLast("http-aggregator", new HttpObjectAggregator(MAX_FRAME_LENGTH))
                                .addLast("websocket-client-protocol", protocolHandler)
                                .addLast("frame-codec", new BinaryFrameCodec())
                                .addLast("message-encoder", new MessageEncoder2())
                                .addLast("packet-decoder", new CapnpDecoder())
                                .addLast(UNAUTHENTICATED_HANDLER, new UnauthenticatedRedstoneHandler(RedstoneConnection.this));
                    }
                });

        ChannelFuture connectFuture = bootstrap.connect(uri.getHost(), port);
        this.channel = connectFuture.channel();
        connectFuture.addListener((ChannelFutureListener) future -> {
            Channel ch = future.channel();
            if (!future.isSuccess()) {
                LOGGER.warn("Couldn't connect to Redstone at {}: {}", uri, String.valueOf(future.cause()));
                ch.close();
                this.redstoneHandler.onClosed(this);
                return;
            }
            ch.closeFuture().addListener(closeFuture -> this.redstoneHandler.onClosed(this));
            // close() may have run while the connect was still pending.
            if (this.closed) {
                ch.close();
            }
        });
    }

    /**
     * Runs on the channel's event loop when the backend accepted the link: the authenticated
     * handler takes over the pipeline and the channel is handed out as a {@link WishConnection}.
     */
    public void onAuthenticated() {
        Channel ch = this.channel;
        if (ch == null) {
            return;
        }
        ch.pipeline().replace(UNAUTHENTICATED_HANDLER, AUTHENTICATED_HANDLER, this.authenticatedHandler.get());
        this.redstoneHandler.onAuthenticated(this, WishConnection.create(ch));
    }

    void close() {
        this.closed = true;
        Channel ch = this.channel;
        if (ch != null) {
            ch.close();
        }
    }

    /** One packed Cap'n Proto message per binary WebSocket frame, both ways. */
    static class BinaryFrameCodec extends MessageToMessageCodec<BinaryWebSocketFrame, ByteBuf> {
        @Override
        protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
            out.add(new BinaryWebSocketFrame(msg.retain()));
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, BinaryWebSocketFrame frame, List<Object> out) throws Exception {
            // The reader unpacks into its own segments, so the frame may be released afterwards.
            out.add(SerializePacked.readFromUnbuffered(Channels.newChannel(new ByteBufInputStream(frame.content()))));
        }
    }
}
