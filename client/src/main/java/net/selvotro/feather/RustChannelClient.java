package net.selvotro.feather;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Manages communication with the launcher.
 */
@Singleton
class RustChannelClient implements StringCallback {

    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RustChannel");

    private static final String ENABLED_PROPERTY = "wish.ipc.enabled";
    private static final String PORT_PROPERTY = "wish.ipc.port";
    /**
     * 1048576 is 1024 × 1024, the largest frame the decoder accepts.
     */
    private static final int MAX_FRAME_LENGTH = 1048576;

    private final RustChannelProvider channelProvider;

    /**
     * Messages queued before a rust channel is established.
     */
    private final List<String> pendingMessages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Guarded by the pendingMessages lock; once true, accept sends directly instead of queueing.
     */
    private boolean connected;

    /**
     * Set when the channel becomes active; used by sendToLauncher when the provider has no
     * channel.
     */
    private volatile Channel channel;

    @Inject
    RustChannelClient(RustChannelProvider channelProvider) {
        this.channelProvider = channelProvider;

        // Appends a handler to each channel's pipeline, after the provider's own handlers. It
        // hands the channel to onChannelActive when it connects and then passes the event on.
        this.channelProvider.onChannelInit(ch -> ch.pipeline().addLast("releaseQueue", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelActive(final ChannelHandlerContext ctx) throws Exception {
                RustChannelClient.this.onChannelActive(ctx.channel());
                super.channelActive(ctx);
            }
        }));

        // Runs onDisconnect when the provider reports ready. In the shown code that happens only
        // when a connection attempt fails or the port property is unusable.
        this.channelProvider.whenReady(this::onDisconnect);
    }

    private void onDisconnect() {
        synchronized (this.pendingMessages) {
            // Setting connected here stops further queueing; with no active channel, later
            // messages reach sendToLauncher and are not written.
            this.connected = true;
            this.pendingMessages.clear();
        }
    }

    int pendingCount() {
        return this.pendingMessages.size();
    }

    void onChannelActive(Channel channel) {
        List<String> pending;
        // The channel, the flag and the snapshot are taken under the same lock that accept uses,
        // so each message either lands in the snapshot or is sent directly. The backlog is then
        // sent outside the lock, in arrival order.
        synchronized (this.pendingMessages) {
            this.channel = channel;
            this.connected = true;
            pending = new ArrayList<>(this.pendingMessages);
            this.pendingMessages.clear();
        }

        for (String msg : pending) {
            sendToLauncher(msg);
        }
    }

    @Override
    public void accept(final @NotNull String message) {
        if (WishFlags.isDebugActive()) {
            RustChannelClient.LOGGER.debug("Client -> Launcher: {} bytes", message.length());
        }

        // Queue messages when not yet connected
        synchronized (this.pendingMessages) {
            if (!this.connected) {
                // Before a connection, messages are kept only while the enabled property is true;
                // otherwise they are dropped.
                if (this.channelProvider.isEnabled()) {
                    this.pendingMessages.add(message);
                }
                return;
            }
        }

        this.sendToLauncher(message);
    }

    public void sendToLauncher(final @NotNull String message) {
        // Prefers the provider's channel and falls back to the one recorded by onChannelActive;
        // with neither active, the message is dropped silently. The frame-encoder adds the length
        // prefix to the UTF-8 bytes.
        Channel channel = this.channelProvider.getChannel();
        if (channel == null) {
            channel = this.channel;
        }

        if (channel != null && channel.isActive()) {
            channel.writeAndFlush(Unpooled.wrappedBuffer(message.getBytes(StandardCharsets.UTF_8)));
        }
    }

    static class ByteBufDecoder extends ChannelDuplexHandler {

        @Override
        public void channelRead(final ChannelHandlerContext ctx, final Object packet) {
            // Frames arrive here already cut by the frame-decoder, so each ByteBuf holds one whole
            // message; anything other than a ByteBuf is rejected.
            if (!(packet instanceof ByteBuf buf)) {
                throw new IllegalArgumentException("Don't know how to cast " + packet.getClass() + " to ByteBuf");
            }
            try {
                final int len = buf.readableBytes();
                final byte[] array = new byte[len];
                buf.readBytes(array);

                final String message = new String(array, StandardCharsets.UTF_8);
                ctx.fireChannelRead(message);
            } finally {
                // The buffer is consumed here and not passed on, so it is released even if
                // decoding throws.
                buf.release();
            }
        }
    }

    @Singleton
    static class RustChannelProvider {

        final List<Consumer<Channel>> pipelineInitializers = Collections.synchronizedList(new ArrayList<>());
        private final List<Runnable> readyListeners = new ArrayList<>();
        private volatile Channel channel;
        private boolean ready;

        @Inject
        RustChannelProvider() {
        }

        /**
         * Listeners added before ready wait in the list; after ready they run at once on the
         * caller's thread. Both paths run the listener outside the lock.
         */
        public void whenReady(Runnable listener) {
            synchronized (this.readyListeners) {
                if (!this.ready) {
                    this.readyListeners.add(listener);
                    return;
                }
            }

            listener.run();
        }

        private void runReadyListeners() {
            List<Runnable> listeners;
            synchronized (this.readyListeners) {
                this.ready = true;
                listeners = new ArrayList<>(this.readyListeners);
                this.readyListeners.clear();
            }

            for (Runnable listener : listeners) {
                listener.run();
            }
        }

        public boolean isEnabled() {
            return Boolean.parseBoolean(System.getProperty(ENABLED_PROPERTY));
        }

        public void connect() {
            // When the property is not "true" (case-insensitive), connect returns without running
            // ready listeners, so whenReady callbacks stay queued.
            if (!Boolean.parseBoolean(System.getProperty(ENABLED_PROPERTY))) {
                LOGGER.debug("Wish launcher ipc disabled; rust channel will not connect");
                return;
            }

            final String rawPort = System.getProperty(PORT_PROPERTY);
            final int port;
            try {
                // A missing property also lands in the catch, because Integer.parseInt(null)
                // throws NumberFormatException.
                port = Integer.parseInt(rawPort);
            } catch (final NumberFormatException e) {
                LOGGER.warn("Wish launcher ipc enabled but {} is not a valid port: '{}'; not connecting", PORT_PROPERTY, rawPort);
                this.runReadyListeners();
                return;
            }

            if (port < 1 || port > 65535) {
                LOGGER.warn("Wish launcher ipc enabled but {} is out of range: {}; not connecting", PORT_PROPERTY, port);
                this.runReadyListeners();
                return;
            }

            final Bootstrap bootstrap = new Bootstrap();
            final NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("wish-rustchannel", true));
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.remoteAddress("127.0.0.1", port);
            bootstrap.handler(new ChannelInitializer<Channel>() {
                protected void initChannel(Channel ch) {
                    final ChannelPipeline pipeline = ch.pipeline();
                    // Inbound bytes pass through frame-decoder and then packetProcessor, so
                    // handlers added by initializers receive Strings; those handlers are appended
                    // last, after the exception handlers.
                    pipeline.addLast("frame-decoder", new PacketLengthDecoder(
                            ValueSize.INTEGER, MAX_FRAME_LENGTH));
                    pipeline.addLast("frame-encoder", new LengthPrefixEncoder(ValueSize.INTEGER));
                    pipeline.addLast("packetProcessor", new ByteBufDecoder());
                    pipeline.addLast("inboundExceptionHandler", new NettyExceptionHandlers.InboundExceptionHandler());
                    pipeline.addLast("outboundExceptionHandler", new NettyExceptionHandlers.OutboundExceptionHandler());

                    for (Consumer<Channel> listener : RustChannelProvider.this.pipelineInitializers) {
                        listener.accept(ch);
                    }
                }
            });

            final ChannelFuture channelFuture = bootstrap.connect();
            channelFuture.addListener((future) -> {
                if (future.isSuccess()) {
                    LOGGER.info("Initialized rust channel communication on port {}.", port);
                } else {
                    LOGGER.warn("Couldn't connect to wish launcher rust channel on port {}.", port);
                }

                // The channel is stored even after a failed connect; ready listeners run only on
                // failure.
                this.channel = channelFuture.channel();

                if (!future.isSuccess()) {
                    this.runReadyListeners();
                }
            });
        }

        public void onChannelInit(Consumer<Channel> listener) {
            // Once the channel exists, the listener is applied to its live pipeline at once;
            // before that it is queued and applied in initChannel.
            if (this.channel != null) {
                listener.accept(this.channel);
            } else {
                this.pipelineInitializers.add(listener);
            }
        }

        public Channel getChannel() {
            return this.channel;
        }
    }

    @Singleton
    public static class LauncherBridge {

        private final RustChannelProvider channelProvider;
        final Provider<RenderGraphService> incomingHandlerProvider;
        final Provider<LauncherNavigator> launcherNavigatorProvider;

        @Inject
        LauncherBridge(
                RustChannelProvider channelProvider,
                Provider<RenderGraphService> incomingHandlerProvider,
                Provider<LauncherNavigator> launcherNavigatorProvider
        ) {
            this.channelProvider = channelProvider;
            this.incomingHandlerProvider = incomingHandlerProvider;
            this.launcherNavigatorProvider = launcherNavigatorProvider;
        }

        /**
         * Handlers must be registered before connect is called, so that initChannel adds them to
         * the new pipeline.
         */
        public void start() {
            this.channelProvider.onChannelInit(channel -> channel.pipeline().addLast("incomingMessageHandler", new ChannelDuplexHandler() {
                @Override
                public void channelRead(final ChannelHandlerContext ctx, final Object msg) {
                    // The cast relies on ByteBufDecoder, earlier in the pipeline, having already
                    // turned the frame into a String.
                    final String message = (String) msg;

                    if (WishFlags.isDebug()) {
                        RustChannelClient.LOGGER.debug("Launcher -> Client:  {} bytes", message.length());
                    }

                    LauncherBridge.this.incomingHandlerProvider.get().registerFactory(message, LauncherType.RUST_LAUNCHER);
                }

                @Override
                public void channelInactive(final ChannelHandlerContext ctx) {
                    RustChannelClient.LOGGER.debug("Launcher channel closed; marking launcher disconnected");
                    LauncherBridge.this.launcherNavigatorProvider.get().markLauncherInactive();
                    ctx.fireChannelInactive();
                }
            }));
            // If no connection can be made, the launcher is marked inactive when the ready
            // listeners run.
            this.channelProvider.whenReady(() -> this.launcherNavigatorProvider.get().markLauncherInactive());
            this.channelProvider.connect();
        }
    }
}
