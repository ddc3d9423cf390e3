package net.selvotro.feather;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The voice server link: one TCP connection to {@link VoiceConfig#VOICE_SERVER} on
 * {@link VoiceConfig#VOICE_PORT}, framed by a var-int length, each frame a var-int packet id and the
 * packet's fields. On connecting it sends the session's access token; the server's empty packet
 * accepts it, after which packets go out and a keep-alive runs. Incoming audio and search results
 * go to the connection listeners and the nametag renderer. The voice test stream stays local: its
 * chunks are handed to the voice module, which plays them back on request.
 */
@Singleton
public class VoiceClientHandler implements PacketListener2 {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("VoiceClient");

    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(5L);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30L);
    /** Half the read timeout, so an idle link does not time out. */
    private static final int KEEP_ALIVE_SECONDS = 15;

    /** Packet ids sent to the server, by position. */
    private static final List<Class<? extends PacketSerializer>> SERVER_BOUND = List.of(
            AuthTokenPayload.class, IntKeyPacket.class, PlayerIdSetPacket.class, AudioBroadcastPacket.class);
    /** Packets received from the server, by id. */
    private static final List<Supplier<PacketSerializer>> CLIENT_BOUND = List.of(
            StringPacket::new, EmptyPacket::new, IntKeyPacket::new, UuidBytesPacket::new, UuidSetPacket::new);

    private final Provider<CoreModule> coreProvider;
    private final Provider<VoiceModule> voiceModule;
    private final Provider<VoiceNametagRenderer> voiceIndicator;
    private final List<ConnectionListener2> listeners = new CopyOnWriteArrayList<>();

    @Nullable
    private EventLoopGroup eventLoopGroup;
    @Nullable
    private volatile VoiceChannelHandler connection;
    private volatile boolean authenticated;
    @Nullable
    private String disconnectReason;
    @Nullable
    private ScheduledFuture<?> keepAliveFuture;

    @Inject
    VoiceClientHandler(
            Provider<CoreModule> coreProvider,
            Provider<VoiceModule> voiceModule,
            Provider<VoiceNametagRenderer> voiceIndicator,
            PlaybackManager playbackHandler) {
        this.coreProvider = coreProvider;
        this.voiceModule = voiceModule;
        this.voiceIndicator = voiceIndicator;
        this.listeners.add(playbackHandler);
    }

    /** Connects unless a connection exists already or no voice server is configured. */
    public synchronized void connect() {
        if (this.connection != null) {
            return;
        }
        if (VoiceConfig.VOICE_SERVER.isEmpty()) {
            logger.info("No voice server configured; voice stays offline");
            return;
        }
        if (this.eventLoopGroup == null) {
            this.eventLoopGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("wish-voice", true));
        }

        VoiceChannelHandler handler = new VoiceChannelHandler();
        this.connection = handler;
        this.authenticated = false;
        this.disconnectReason = null;

        new Bootstrap()
                .channel(NioSocketChannel.class)
                .group(this.eventLoopGroup)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        channel.pipeline()
                                .addLast(PipelineNames.READ_TIMEOUT, new ReadTimeoutHandler(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS))
                                .addLast(PipelineNames.FRAME_DECODER, new VarIntFrameDecoder())
                                .addLast(PipelineNames.FRAME_ENCODER, new PacketLengthEncoder())
                                .addLast(PipelineNames.PACKET_ENCODER, new VoicePacketCodec())
                                .addLast(PipelineNames.HANDLER, handler);
                    }
                })
                .connect(VoiceConfig.VOICE_SERVER, VoiceConfig.VOICE_PORT)
                .addListener((ChannelFutureListener) future -> {
                    if (!future.isSuccess()) {
                        future.channel().close();
                        this.onConnectFailed(handler, future.cause());
                    }
                });
    }

    /** Closes the connection; the channel callbacks then clear it. */
    public void disconnect() {
        VoiceChannelHandler handler = this.connection;
        if (handler != null) {
            handler.close();
        }
    }

    /** Drops the connection and any voice test recording, leaving the client idle until connect. */
    public void disable() {
        this.disconnect();
        this.voiceModule.get().clearAudio();
    }

    public boolean isConnected() {
        VoiceChannelHandler handler = this.connection;
        return handler != null && !handler.isClosed();
    }

    /** Packets are dropped unless the server has accepted the session. */
    public void send(PacketSerializer packet) {
        VoiceChannelHandler handler = this.connection;
        if (handler != null && this.authenticated) {
            handler.send(packet);
        }
    }

    public void sendRequest(PacketSerializer request) {
        this.send(request);
    }

    /** One chunk of the voice test recording. */
    public void sendAudio(byte[] audio) {
        this.voiceModule.get().onAudioReceived(audio);
    }

    /** Ends the voice test stream: the next stream starts a new recording. */
    public void endStream() {
        this.voiceModule.get().clearAudio();
    }

    private synchronized void onConnectFailed(VoiceChannelHandler handler, Throwable cause) {
        if (this.connection == handler) {
            this.connection = null;
        }
        logger.warn("Voice server connection failed: {}", cause == null ? "unknown" : cause.getMessage());
        for (ConnectionListener2 listener : this.listeners) {
            listener.onConnectFailed(cause);
        }
    }

    @Override
    public void onTick() {
        // The channel became active: present the session's token.
        this.disconnectReason = null;
        VoiceChannelHandler handler = this.connection;
        String token = this.coreProvider.get().getCoreApi().getAccessToken();
        if (handler != null && token != null) {
            handler.send(new AuthTokenPayload(token));
        }
        for (ConnectionListener2 listener : this.listeners) {
            listener.onConnected();
        }
    }

    @Override
    public void onClose() {
        this.authenticated = false;
        String reason = this.disconnectReason;
        for (ConnectionListener2 listener : this.listeners) {
            listener.onDisconnected(reason);
        }
    }

    @Override
    public synchronized void onStop() {
        this.stopKeepAlive();
        this.authenticated = false;
        this.connection = null;
        for (ConnectionListener2 listener : this.listeners) {
            listener.onClosed();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        for (ConnectionListener2 listener : this.listeners) {
            listener.onError(throwable);
        }
    }

    @Override
    public void onPacket(StringPacket packet) {
        // Kept as the reason reported when the connection closes.
        this.disconnectReason = packet.getValue();
    }

    @Override
    public void onPacket(EmptyPacket packet) {
        this.authenticated = true;
        this.startKeepAlive();
    }

    @Override
    public void onPacket(UuidBytesPacket packet) {
        for (ConnectionListener2 listener : this.listeners) {
            listener.onPacket(packet);
        }
    }

    @Override
    public void onPacket(UuidSetPacket packet) {
        this.voiceIndicator.get().addVisiblePlayers(packet.getUuids());
        for (ConnectionListener2 listener : this.listeners) {
            listener.onPacket(packet);
        }
    }

    private synchronized void startKeepAlive() {
        VoiceChannelHandler handler = this.connection;
        Channel channel = handler == null ? null : handler.channel;
        if (this.keepAliveFuture == null && channel != null) {
            this.keepAliveFuture = channel.eventLoop().scheduleAtFixedRate(
                    () -> this.send(new IntKeyPacket((int) System.currentTimeMillis())),
                    KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        }
    }

    private synchronized void stopKeepAlive() {
        if (this.keepAliveFuture != null) {
            this.keepAliveFuture.cancel(false);
            this.keepAliveFuture = null;
        }
    }

    /** Hands the channel's events and packets to the client; holds the channel while registered. */
    final class VoiceChannelHandler extends ChannelInboundHandlerAdapter {
        @Nullable
        private volatile Channel channel;

        @Override
        public void channelRegistered(ChannelHandlerContext ctx) {
            this.channel = ctx.channel();
        }

        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) {
            this.channel = null;
            if (connection == this) {
                onStop();
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            onTick();
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            onClose();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            try {
                if (msg instanceof PacketSerializer packet) {
                    packet.handlePacket(VoiceClientHandler.this);
                }
            } finally {
                ReferenceCountUtil.release(msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            if (ctx.channel().isActive()) {
                onError(cause);
                ctx.close();
            }
        }

        void send(Object msg) {
            Channel current = this.channel;
            if (current != null && current.isActive()) {
                current.writeAndFlush(msg, current.voidPromise());
            }
        }

        void close() {
            Channel current = this.channel;
            if (current != null) {
                current.close();
            }
        }

        boolean isClosed() {
            Channel current = this.channel;
            return current == null || !current.isActive();
        }
    }

    /** Writes a packet as its id and fields; reads an id and the fields of the packet it names. */
    static final class VoicePacketCodec extends MessageToMessageCodec<ByteBuf, PacketSerializer> {
        @Override
        protected void encode(ChannelHandlerContext ctx, PacketSerializer packet, List<Object> out) {
            int id = SERVER_BOUND.indexOf(packet.getClass());
            if (id < 0) {
                throw new IllegalArgumentException("Not a voice packet: " + packet.getClass().getName());
            }
            ByteBuf buf = ctx.alloc().buffer();
            VarIntCodec.writeVarInt(buf, id);
            packet.decode(buf, PacketBuffers.Direction.SERVER_BOUND);
            out.add(buf);
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) {
            if (!buf.isReadable()) {
                return;
            }
            int id = VarIntCodec.readVarInt(buf);
            if (id < 0 || id >= CLIENT_BOUND.size()) {
                // An unknown packet is skipped whole.
                buf.skipBytes(buf.readableBytes());
                return;
            }
            PacketSerializer packet = CLIENT_BOUND.get(id).get();
            packet.encode(buf, PacketBuffers.Direction.CLIENT_BOUND);
            out.add(packet);
        }
    }
}
