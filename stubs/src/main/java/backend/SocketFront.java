// Stand-in for the maker's backend (part of the replacement in this package): its sockets, over Netty, on the address
// the client's API base names. The chat socket (/v2/ws, TLS or plain): the upgrade carries the player's token; the
// socket greets with "welcome", pings every 30 seconds and answers pings and the legacy "ping"; the client subscribes
// to channels (with a cursor the missed events are replayed from, or REPLAY_TOO_OLD), re-authenticates with "reauth"
// or the legacy ["auth", token] frame, and gets the events of its subscribed channels as BackendState publishes them.
// The Redstone link (/redstone): the upgrade carries the token and the link answers with one Cap'n Proto message whose
// body is authenticationSuccess, prints each packet the client sends over it and answers the player's party packets
// (RedstoneParty). Any other request is handed on to the REST routes on the JDK's HTTP server.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.Channels;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import backend.BackendState.Player;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.SerializePacked;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;

final class SocketFront {
    /** The channels a chat socket may subscribe to. */
    static final Set<String> CHANNELS = Set.of("messages.received", "conversations.typing", "conversations.read",
            "friends.requests", "friends.changes", "presence", "notifications", "cosmetics.owned", "cosmetics.equipped");
    private static final long PING_SECONDS = 30;

    private final BackendState state;
    private final int restPort;
    private final EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("backend-socket", true));
    private final ExecutorService relay = Executors.newCachedThreadPool(new DefaultThreadFactory("backend-relay", true));
    private final Map<UUID, Set<ChatSocket>> chats = new ConcurrentHashMap<>();
    private final Channel server;

    SocketFront(BackendState state, InetSocketAddress address, SslContext ssl, int restPort) throws InterruptedException {
        this.state = state;
        this.restPort = restPort;
        state.delivery = this::deliver;
        this.server = new ServerBootstrap().group(this.group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        if (ssl != null) {
                            // TLS when the client opens with a TLS hello, plain HTTP otherwise.
                            channel.pipeline().addLast(new OptionalSslHandler(ssl));
                        }
                        channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new Front());
                    }
                }).bind(address).sync().channel();
    }

    int port() {
        return ((InetSocketAddress) this.server.localAddress()).getPort();
    }

    void stop() {
        this.server.close().syncUninterruptibly();
        this.group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        this.relay.shutdownNow();
    }

    /** Hands an event to the player's chat sockets that subscribed to its channel. */
    private void deliver(UUID to, JsonObject frame) {
        String channel = frame.get("channel").getAsString();
        for (ChatSocket socket : this.chats.getOrDefault(to, Set.of())) {
            if (socket.channels.contains(channel)) {
                this.state.log.accept("[backend] chat socket of " + socket.player.name + " <- " + channel + " event " + frame.get("payload"));
                socket.send(frame);
            }
        }
    }

    /** The first request on a connection: a socket upgrade, or a REST request handed on. */
    private final class Front extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
            String path = URI.create(request.uri()).getPath();
            boolean upgrade = "websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE));
            if (upgrade && ("/v2/ws".equals(path) || "/redstone".equals(path))) {
                this.open(ctx, request, path);
            } else {
                SocketFront.this.relay(ctx, request.retain());
            }
        }

        private void open(ChannelHandlerContext ctx, FullHttpRequest request, String path) {
            String token = request.headers().get(HttpHeaderNames.AUTHORIZATION);
            token = token != null && token.regionMatches(true, 0, "Bearer ", 0, 7) ? token.substring(7) : token;
            Player player;
            synchronized (SocketFront.this.state) {
                UUID id = token == null ? null : SocketFront.this.state.tokens.get(token);
                player = id == null ? null : SocketFront.this.state.player(id);
            }
            if (player == null) {
                FullHttpResponse refused = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.UNAUTHORIZED);
                HttpUtil.setContentLength(refused, 0);
                ctx.writeAndFlush(refused).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            String scheme = ctx.pipeline().get(SslHandler.class) != null ? "wss" : "ws";
            WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(
                    scheme + "://" + request.headers().get(HttpHeaderNames.HOST) + path, null, true, 1 << 20).newHandshaker(request);
            if (handshaker == null) {
                WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                return;
            }
            boolean chat = "/v2/ws".equals(path);
            SimpleChannelInboundHandler<WebSocketFrame> socket = chat ? new ChatSocket(player, handshaker) : new RedstoneSocket(player, handshaker);
            handshaker.handshake(ctx.channel(), request).addListener((ChannelFutureListener) done -> {
                if (!done.isSuccess()) {
                    done.channel().close();
                } else if (socket instanceof ChatSocket chatSocket) {
                    SocketFront.this.state.log.accept("[backend] chat socket opened (" + scheme + ") for " + player.name);
                    chatSocket.opened(done.channel());
                } else {
                    SocketFront.this.state.log.accept("[backend] Redstone link accepted for " + player.name);
                    done.channel().writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(authenticationSuccess())));
                }
            });
            ctx.pipeline().replace(this, "socket", socket);
        }
    }

    /** Hands a REST request to the JDK server and writes back its answer. */
    private void relay(ChannelHandlerContext ctx, FullHttpRequest request) {
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        this.relay.execute(() -> {
            FullHttpResponse response;
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + this.restPort + request.uri()).toURL().openConnection();
                connection.setRequestMethod(request.method().name());
                for (String header : List.of("Authorization", "Content-Type", "Accept")) {
                    String value = request.headers().get(header);
                    if (value != null) {
                        connection.setRequestProperty(header, value);
                    }
                }
                byte[] body = ByteBufUtil.getBytes(request.content());
                if (body.length > 0) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                byte[] answer;
                try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                    answer = in == null ? new byte[0] : in.readAllBytes();
                }
                response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), Unpooled.wrappedBuffer(answer));
                for (String header : List.of("Authorization", "Content-Type")) {
                    String value = connection.getHeaderField(header);
                    if (value != null) {
                        response.headers().set(header, value);
                    }
                }
            } catch (IOException e) {
                response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY);
            } finally {
                request.release();
            }
            HttpUtil.setContentLength(response, response.content().readableBytes());
            HttpUtil.setKeepAlive(response, keepAlive);
            ctx.writeAndFlush(response).addListener(keepAlive ? ChannelFutureListener.CLOSE_ON_FAILURE : ChannelFutureListener.CLOSE);
        });
    }

    private final class ChatSocket extends SimpleChannelInboundHandler<WebSocketFrame> {
        private final Player player;
        private final WebSocketServerHandshaker handshaker;
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        private Channel channel;
        private ScheduledFuture<?> pings;

        ChatSocket(Player player, WebSocketServerHandshaker handshaker) {
            this.player = player;
            this.handshaker = handshaker;
        }

        void opened(Channel channel) {
            this.channel = channel;
            SocketFront.this.chats.computeIfAbsent(this.player.id, id -> ConcurrentHashMap.newKeySet()).add(this);
            JsonObject welcome = new JsonObject();
            welcome.addProperty("type", "welcome");
            welcome.addProperty("user_id", this.player.id.toString());
            this.send(welcome);
            this.pings = channel.eventLoop().scheduleAtFixedRate(() -> this.send(frame("ping", null)), PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
            SocketFront.this.state.socketOpened(this.player);
        }

        void send(JsonElement frame) {
            if (this.channel != null && this.channel.isActive()) {
                this.channel.writeAndFlush(new TextWebSocketFrame(frame.toString()));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (this.pings != null) {
                this.pings.cancel(false);
            }
            if (this.channel != null && SocketFront.this.chats.getOrDefault(this.player.id, Set.of()).remove(this)) {
                SocketFront.this.state.socketClosed(this.player);
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof CloseWebSocketFrame close) {
                this.handshaker.close(ctx.channel(), close.retain());
            } else if (frame instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof TextWebSocketFrame text) {
                this.handle(ctx, text.text());
            }
        }

        private void handle(ChannelHandlerContext ctx, String text) {
            if ("ping".equals(text)) {
                ctx.writeAndFlush(new TextWebSocketFrame("pong"));
                return;
            }
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                this.send(frame("error", null, "code", "MALFORMED_FRAME"));
                return;
            }
            if (parsed.isJsonArray()) {
                JsonArray legacy = parsed.getAsJsonArray();
                // The legacy identification, ["auth", token]: the token must be this player's.
                if (legacy.size() == 2 && "auth".equals(legacy.get(0).getAsString()) && !this.owns(legacy.get(1).getAsString())) {
                    ctx.close();
                }
                return;
            }
            JsonObject frame = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String type = frame.has("type") ? frame.get("type").getAsString() : "";
            String id = frame.has("id") ? frame.get("id").getAsString() : null;
            String channel = frame.has("channel") ? frame.get("channel").getAsString() : null;
            switch (type) {
                case "ping" -> this.send(frame("pong", id));
                case "pong" -> {
                }
                case "subscribe" -> {
                    if (channel == null || !CHANNELS.contains(channel)) {
                        this.send(frame("error", id, "channel", channel, "code", "UNKNOWN_CHANNEL"));
                        return;
                    }
                    String since = frame.has("since_event_id") ? frame.get("since_event_id").getAsString() : null;
                    List<JsonObject> missed = since == null ? List.of() : SocketFront.this.state.replay(this.player.id, channel, since);
                    if (missed == null) {
                        this.send(frame("error", id, "channel", channel, "code", "REPLAY_TOO_OLD"));
                        return;
                    }
                    this.channels.add(channel);
                    SocketFront.this.state.log.accept("[backend] chat socket of " + this.player.name + " subscribed to " + channel);
                    this.send(frame("subscribed", id, "channel", channel));
                    missed.forEach(this::send);
                }
                case "unsubscribe" -> {
                    this.channels.remove(channel);
                    this.send(frame("unsubscribed", id, "channel", channel));
                }
                case "reauth" -> {
                    if (frame.has("token") && this.owns(frame.get("token").getAsString())) {
                        this.send(frame("reauthed", id));
                    } else {
                        this.send(frame("error", id, "code", "UNAUTHENTICATED"));
                        ctx.close();
                    }
                }
                default -> this.send(frame("error", id, "code", "UNKNOWN_FRAME"));
            }
        }

        private boolean owns(String token) {
            synchronized (SocketFront.this.state) {
                return this.player.id.equals(SocketFront.this.state.tokens.get(token));
            }
        }
    }

    private static JsonObject frame(String type, String id, String... fields) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        if (id != null) {
            frame.addProperty("id", id);
        }
        for (int i = 0; i < fields.length; i += 2) {
            frame.addProperty(fields[i], fields[i + 1]);
        }
        return frame;
    }

    /** The link's packets, by their tag in the packet's type union (the client's member order). */
    private static final List<String> PACKETS = List.of("metrics", "tracking", "cosmetic", "bulkOptionRequest", "cosmeticSet",
            "cosmeticRequest", "emoteExecute", "emoteClear", "partySetOwner", "partyInvite", "partyInviteResponse", "party", "partySettings");

    /**
     * The Redstone link after its upgrade: it takes the client's messages (one packed Cap'n Proto message a binary
     * frame, read with the Cap'n Proto runtime), prints each packet and answers its party packets.
     */
    private final class RedstoneSocket extends SimpleChannelInboundHandler<WebSocketFrame> {
        private final Player player;
        private final WebSocketServerHandshaker handshaker;

        RedstoneSocket(Player player, WebSocketServerHandshaker handshaker) {
            this.player = player;
            this.handshaker = handshaker;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws IOException {
            if (frame instanceof BinaryWebSocketFrame binary) {
                byte[] bytes = ByteBufUtil.getBytes(binary.content());
                String packet;
                try {
                    Packet root = SerializePacked.readFromUnbuffered(Channels.newChannel(new ByteBufInputStream(frame.content())))
                            .getRoot(Packet.FACTORY);
                    packet = root.tag() < PACKETS.size() ? PACKETS.get(root.tag()) : "packet " + root.tag();
                    if ("emoteExecute".equals(packet)) {
                        packet += " " + root.member().slug();
                    }
                } catch (IOException | RuntimeException e) {
                    packet = "unreadable message (" + e + ")";
                }
                SocketFront.this.state.log.accept("[backend] Redstone link of " + this.player.name + " <- " + packet);
                byte[] answer = RedstoneParty.answer(SocketFront.this.state, this.player, bytes);
                if (answer != null) {
                    ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(answer)));
                }
            } else if (frame instanceof CloseWebSocketFrame close) {
                this.handshaker.close(ctx.channel(), close.retain());
            } else if (frame instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            }
        }
    }

    /** A struct of the link's packets as read: a union's tag (data short 0) and what pointer 0 holds. */
    static final class Packet extends StructReader {
        static final StructFactory<StructBuilder, Packet> FACTORY = new StructFactory<>() {
            @Override
            public StructBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                throw new UnsupportedOperationException("the backend only reads the link's packets");
            }

            @Override
            public Packet constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new Packet(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public StructSize structSize() {
                return new StructSize((short) 1, (short) 1);
            }

            @Override
            public Packet asReader(StructBuilder builder) {
                throw new UnsupportedOperationException("the backend only reads the link's packets");
            }
        };

        Packet(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
            super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
        }

        short tag() {
            return _getShortField(0);
        }

        Packet member() {
            return _getPointerField(FACTORY, 0);
        }

        String slug() {
            return _getPointerField(Text.factory, 0).toString();
        }
    }

    /**
     * The Redstone message that accepts a link, in Cap'n Proto's packed form: one segment of three words, the root a
     * struct of one data word and one pointer, whose body union's discriminant (the first 16 bits) 0 is
     * authenticationSuccess.
     */
    static byte[] authenticationSuccess() {
        long[] words = {
                3L << 32,                   // segment table: one segment (count - 1 = 0) of 3 words
                (1L << 32) | (1L << 48),    // root pointer: a struct right after it, 1 data word, 1 pointer
                0L,                         // data word: discriminant 0
                0L};                        // pointer: null
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < words.length; i++) {
            if (words[i] == 0L) {
                int run = 0;
                while (i + 1 < words.length && words[i + 1] == 0L && run < 255) {
                    i++;
                    run++;
                }
                out.write(0);
                out.write(run);
                continue;
            }
            int tag = 0;
            for (int b = 0; b < 8; b++) {
                tag |= ((words[i] >>> (8 * b)) & 0xFF) != 0 ? 1 << b : 0;
            }
            out.write(tag);
            for (int b = 0; b < 8; b++) {
                if ((tag & (1 << b)) != 0) {
                    out.write((int) (words[i] >>> (8 * b)) & 0xFF);
                }
            }
            if (tag == 0xFF) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }
}
