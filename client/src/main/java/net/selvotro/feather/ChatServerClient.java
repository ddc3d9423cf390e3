/*
 * Keeps one secure WebSocket connection to the chat server open, reconnects it with backoff, and
 * turns its text frames into listener callbacks. doConnect builds identifying upgrade headers and
 * a bearer token and installs a Netty pipeline that ends in a ChatConnectionHandler; a failed
 * connect or a disconnect goes through scheduleReconnect, which queues a single delayed retry on
 * the task scheduler. Incoming frames pass through handleMessage, which answers pings, subscribes
 * after a welcome, handles cosmetics ownership frames itself, routes registered channel frames,
 * and on the v2 endpoint rewrites JSON event envelopes into legacy array frames before fanning
 * them out to listeners. The current connection, the authSent and replayPending flags and the
 * cosmetics cursor are shared between these paths, so a dropped socket can be resumed without the
 * listeners seeing the drop.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker13;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ChatServerClient {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("ChatServerHandler");
    private static final Gson gson = GsonProvider.getGson();

    /**
     * Five seconds, or 5000 ms, applied as the bootstrap's connect timeout; a connect that takes
     * longer fails with ConnectTimeoutException, which handleConnectFailure counts as a common
     * error and only logs.
     */
    private static final int connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * 120 seconds, or 120000 ms, for the ReadTimeoutHandler at the head of the pipeline, so a
     * socket that receives nothing for two minutes raises a read timeout.
     */
    static final int readTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(120);
    /**
     * Passed as all three HttpClientCodec limits (initial line, header block and chunk size), so
     * the upgrade response must fit within 512 bytes for each.
     */
    private static final int httpBufferSize = 512;
    /**
     * 16 * 1024 = 16384 bytes, the largest HTTP message the aggregator assembles during the
     * upgrade.
     */
    private static final int maxContentLength = 16 * 1024;

    /**
     * Concurrent set, because listeners may be added from any thread while the event loop iterates
     * over it; adding the same listener twice has no effect.
     */
    private final Set<ChatServerListener> listeners = ConcurrentHashMap.newKeySet();

    @NotNull
    private final WishAccessTokenManager tokenSupplier;

    @NotNull
    private final EventLoopGroup eventLoopGroup;

    @Nullable
    final SslContext sslContext;

    /**
     * Set at the start of each connect attempt and cleared by a connect failure or a disconnect;
     * while it is set, doConnect refuses to start another socket.
     */
    ChatConnectionHandler connection;
    private final TaskScheduler scheduler;
    /**
     * Computes each reconnect delay from the attempt number and a minimum delay, with Math::random
     * as its source of randomness.
     */
    private final RetryDelayCalculator backoff = new RetryDelayCalculator(Math::random);
    /**
     * Builds subscribe frames and classifies v2 frames, keeping the pending-subscription and
     * cursor state that the replay logic asks about.
     */
    private final RealtimeSubscriptions dawnHandler = new RealtimeSubscriptions();

    /**
     * Ensures only one reconnect task is queued at a time.
     */
    private final AtomicBoolean reconnectScheduled = new AtomicBoolean(false);

    /**
     * Tracks consecutive connection attempts for backoff scheduling.
     */
    private final AtomicInteger attemptCount = new AtomicInteger(0);

    /**
     * Minimum delay for the next reconnect, raised by Retry-After headers and service restarts.
     */
    private final AtomicLong pendingRetryDelay = new AtomicLong(0L);

    /**
     * Once set, this is never cleared in this class. The next scheduleReconnect shuts the event
     * loop down instead of retrying, and later connect calls are rejected by that loop and do
     * nothing.
     */
    private boolean duplicateConnection = false;
    /**
     * Guards subscribeAll so the subscription frames go out once per socket, even though both the
     * welcome frame and authenticate call it; onDisconnected clears it for the next socket.
     */
    private boolean authSent = false;

    /**
     * Set while the listeners' disconnect notification is deferred until a replay resume is resolved.
     */
    private volatile boolean replayPending = false;

    /**
     * Extra channels added through addChannel; each is subscribed in subscribeAll, and frames it
     * recognises are dispatched to it in routeToChannel.
     */
    private final ChatChannelRegistry channelRegistry = new ChatChannelRegistry();

    /**
     * Last `cosmetics.owned` event id, sent as the resume cursor when subscribing.
     */
    @Nullable
    private volatile String cosmeticsCursor;

    /**
     * Token used for the current connection or the last reauth; sendReauth compares against it so
     * an unchanged token is not sent again.
     */
    @Nullable
    private volatile String lastToken;
    /**
     * Created at most once by startReauthTimer; later connects find it set and reuse the same
     * repeating task.
     */
    private RepeatingTask reauthTask;

    // One minute, in scheduler ticks.
    private static final long reauthIntervalTicks = TimeUnit.MINUTES.toSeconds(1L) * 20L;

    @NotNull
    private static final String chatUrl = "wss://127.0.0.1:3001/v2/ws";

    /**
     * Builds the single-threaded event loop and a TLS client context limited to the listed cipher
     * suites; an SSLException is logged and reported here rather than thrown, which leaves
     * sslContext null and makes every later connect attempt do nothing.
     */
    @Inject
    ChatServerClient(@NotNull WishAccessTokenManager jwtTokenSupplier,
                     TaskScheduler featherScheduler) throws SSLException {
        this.tokenSupplier = jwtTokenSupplier;
        this.eventLoopGroup = new NioEventLoopGroup(1,
            new DefaultThreadFactory("feather-chatserver", true)
        );

        final var modernCiphers = Arrays.asList(
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",      // Strongest, AEAD, RSA
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",      // AEAD, still strong
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",    // Strongest, for ECDSA
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",    // Strong ECDSA
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",      // Acceptable fallback
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",    // Acceptable fallback
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",      // OK
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"     // OK
        );

        SslContext sslContext = null;
        try {
            // Only the cipher list is supplied; no certificate chain file or trust manager factory
            // is given, so server certificates are checked against the default trust.
            sslContext = SslContext.newClientContext(
                null, null, modernCiphers, null, 0, 0
            );
        } catch (final SSLException e) {
            log.warn("Failed to setup SSL context for chat: {}", e.getMessage());

            // The tag and the attempted cipher list are attached so a report shows which suites
            // the platform refused.
            SentryReporter.captureThrowable(e, scope -> {
                scope.setTag("context", "chat_client");
                scope.setExtra("attempted_ciphers", modernCiphers.toString());
            });
        }

        this.sslContext = sslContext;
        this.scheduler = featherScheduler;
    }

    /**
     * Listeners receive onMessage for forwarded frames, plus onHandshakeComplete and onDisconnect
     * around reconnects unless a replay resume holds those back.
     */
    public void addListener(ChatServerListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A channel is subscribed the next time subscribeAll runs, so one added after the current
     * socket subscribed is only subscribed on the following socket.
     */
    public void addChannel(final ChatChannel channel) {
        this.channelRegistry.registerChannel(channel);
    }

    /**
     * Sends a pre-formatted frame over the authenticated Dawn connection.
     *
     * @return {@code true} if the frame was handed to the connection,
     * {@code false} when Dawn is unavailable (not on the v2
     * endpoint, or the connection is not up yet)
     */
    public boolean sendFrame(final String frame) {
        if (!usesV2Endpoint()) return false;
        final ChatConnectionHandler conn = this.connection;
        // The authenticated flag is set by authenticate, which onConnected calls, so frames sent
        // before the handshake finishes are refused rather than queued.
        if (conn == null || !conn.isAuthenticated()) return false;
        conn.send(new TextWebSocketFrame(frame));
        return true;
    }

    /**
     * Any platform that is neither Windows nor macOS is reported as linux.
     */
    private static String osName() {
        if (Platform2.isWindows()) return "windows";
        if (Platform2.isMacOS()) return "macos";
        return "linux";
    }

    /**
     * Public entry point and also the action the scheduler runs for each reconnect; it only hands
     * doConnect to the event loop, so all connection work runs on that one thread.
     */
    public void connect() {
        try {
            // The loop rejects new tasks once it has been shut down after a duplicate connection,
            // so connect is then a silent no-op.
            this.eventLoopGroup.execute(this::doConnect);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Synchronized and guarded by the connection check, so repeated connect calls cannot open two
     * sockets; a v2 attempt without a token is postponed through scheduleReconnect rather than
     * opened.
     */
    private synchronized void doConnect() {
        // Cleared before the early returns so that any later failure can queue a fresh retry;
        // while it stays true, scheduleReconnect ignores further calls.
        this.reconnectScheduled.set(false);

        // Without a TLS context no handler can be built, so the attempt stops without scheduling a
        // retry.
        if (this.sslContext == null) return;
        if (this.connection != null) return;

        try {
            final URI uri = new URI(chatUrl);

            final DefaultHttpHeaders headers = new DefaultHttpHeaders();

            // Identify the client: which surface we connect as, which OS and
            // Minecraft version we run on, and which edition (Dawn / McPvP).
            // Sessions not started over IPC are marked as standalone.
            String wishSurface = "";
            final var surfaceSetting = System.getProperty("wish.ipc.enabled");
            // Boolean.parseBoolean returns false for a null property, so when the property is
            // unset or not "true" the User-Agent reads "WishClient/standalone-" followed by the
            // version.
            if (!Boolean.parseBoolean(surfaceSetting)) {
                wishSurface = "standalone-";
            }

            String wishVersion = "babb219e";

            headers.add("User-Agent", "WishClient/" + wishSurface + wishVersion);
            headers.add("X-Wish-Surface", "client");
            headers.add("X-Wish-OS", osName());

            final var mcVersion = Abbreviations.getGameVersionName();
            // The header is left out when the game version is null, empty or the placeholder
            // "n/a".
            if (mcVersion != null && !mcVersion.isEmpty() && !"n/a".equals(mcVersion)) {
                headers.add("X-Wish-MC-Version", mcVersion);
            }
            headers.add("X-Wish-Edition", EditionFlags.isMcpvpEdition() ? "mcpvp" : "dawn");

            // Identify the physical machine; only sent on the v2 endpoint.
            if (usesV2Endpoint()) {
                // A null device id simply leaves the header out; the connection still proceeds.
                final var deviceId = DeviceId.get();
                if (deviceId != null) {
                    headers.add("X-Wish-Device-ID", deviceId);
                }
            }

            String jwtToken = null;
            // A failing token supplier only logs here; the attempt then continues as if no token
            // were available.
            try {
                if (this.tokenSupplier.isAuthenticated()) {
                    jwtToken = this.tokenSupplier.getJwtToken();
                }
            } catch (final RuntimeException e) {
                log.warn("Wish access token is unavailable for chat connect: {}", e.getMessage());
            }

            // On v2 the server identifies the user from the upgrade headers, so without a token
            // the attempt waits one second and goes through scheduleReconnect, which also raises
            // the attempt count and so the backoff.
            if (jwtToken == null && usesV2Endpoint()) {
                log.info("No Wish access token available; postponing chat server connect");
                this.eventLoopGroup.schedule(this::scheduleReconnect, 1L, TimeUnit.SECONDS);
                return;
            }

            // On v1 a missing token still lets the socket open, since that endpoint authenticates
            // later with an auth frame.
            if (jwtToken != null) {
                headers.add("Authorization", "Bearer " + jwtToken);
            }

            // Recorded before the reauth task can run, so that task only sends a token that
            // differs from this one.
            this.lastToken = jwtToken;
            // Started on the first connect that gets this far; later calls find the task already
            // created.
            this.startReauthTimer();

            // Upgrade request with no subprotocol, extensions not allowed, the identifying
            // headers, and a maximum frame payload of 64000 bytes.
            final WebSocketClientHandshaker handshaker = new WebSocketClientHandshaker13(
                uri, WebSocketVersion.V13, "", false,
                headers, 64000);

            // Assigned before connecting, so a second doConnect sees an attempt in progress; the
            // same instance is installed in the pipeline, and later callbacks act on whatever this
            // field holds.
            this.connection = new ChatConnectionHandler(this);
            this.createBootstrap()
                .handler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(final Channel channel) {
                        // Order matters: the SSL handler decrypts bytes before the HTTP codec
                        // parses the upgrade response, the aggregator assembles that response into
                        // one message before the WebSocket protocol handler completes the
                        // handshake, and only then do decoded frames reach the chat handler.
                        channel.pipeline()
                            .addLast("read-timeout", new ReadTimeoutHandler(readTimeoutMillis, TimeUnit.MILLISECONDS))
                            .addLast("ssl-handler", ChatServerClient.this.sslContext.newHandler(channel.alloc(),
                                uri.getHost(),
                                uri.getPort()
                            ))
                            .addLast("http-codec", new HttpClientCodec(
                                httpBufferSize,
                                httpBufferSize,
                                httpBufferSize
                            ))
                            .addLast("http-agregator", new HttpObjectAggregator(maxContentLength))
                            .addLast("websocket-server-signals", new ThrottleHandler(ChatServerClient.this))
                            .addLast("websocket-client-protocol", new WebSocketClientProtocolHandler(handshaker))
                            .addLast("chat-handler", ChatServerClient.this.connection)
                            .addLast("inbound-exception", new NettyExceptionHandlers.InboundExceptionHandler())
                            .addLast("outbound-exception", new NettyExceptionHandlers.OutboundExceptionHandler());
                    }
                })
                .connect(uri.getHost(), uri.getPort())
                .addListener((ChannelFutureListener) connectFuture -> {
                    // The channel may exist even though the connect failed, so it is closed before
                    // handleConnectFailure clears the connection and schedules a retry.
                    if (!connectFuture.isSuccess()) {
                        final Channel channel = connectFuture.channel();

                        if (channel != null) {
                            channel.close();
                        }

                        handleConnectFailure(connectFuture.cause());
                        return;
                    }

                    // Success here only means the TCP connection is up; TLS and the WebSocket
                    // upgrade still run in the pipeline afterwards.
                    SentryReporter.addBreadcrumb("Successfully connected to Chat Server");
                });
        } catch (URISyntaxException e) {
            // The URI comes from a constant, so this can only happen if that constant is
            // malformed, and it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.group(this.eventLoopGroup);
        // Disables Nagle batching so small frames such as pongs go out without delay.
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillis);
        return bootstrap;
    }

    /**
     * Called after a failed connect, after a disconnect, and when a v2 attempt has no token; it
     * either shuts the loop down for a duplicate connection or queues one backoff-delayed connect.
     */
    private void scheduleReconnect() {
        // Once the loop is shutting down no further retries are queued, so the client stays
        // disconnected for good.
        if (this.eventLoopGroup.isShuttingDown()) return;
        if (this.duplicateConnection) {
            this.eventLoopGroup.shutdownGracefully().addListener(f -> {
                if (f.isSuccess()) {
                    log.info("Chat server socket shutdown due to duplicate connection.");
                }
            });
            return;
        }

        // compareAndSet lets only the first of several callers queue a retry; doConnect clears the
        // flag when that retry runs.
        if (!this.reconnectScheduled.compareAndSet(false, true)) {
            // Already scheduled
            return;
        }

        // Counts attempts since the last successful handshake; onConnected resets it, so the first
        // retry after a good session is attempt 1.
        final int attempt = this.attemptCount.incrementAndGet();
        // getAndSet consumes the minimum once: a Retry-After of 30 is used for this retry and the
        // next one starts from 0 again unless raised in the meantime.
        final long minimumDelay = this.pendingRetryDelay.getAndSet(0L);
        final long delay = this.backoff.computeDelay(attempt, minimumDelay);
        log.info("Reconnecting to chat server in {} seconds (attempt {})", delay, attempt);
        // The delay is in seconds and the scheduler counts 20 ticks per second, so a 3 second
        // delay becomes 60 ticks. connect then hops back onto the event loop.
        this.scheduler.scheduleDelayed(this::connect, delay * 20L);
    }

    /**
     * Runs in the connect future's listener, on the event loop, after the failed channel has been
     * closed.
     */
    private void handleConnectFailure(final Throwable cause) {
        log.warn("Failed to connect to chat server: {}", cause.getMessage());

        // Refused connections, timeouts and host-resolution failures are expected when the server
        // is unreachable, so they are only logged; anything else is also reported with a
        // breadcrumb.
        final boolean isCommon = cause instanceof ConnectException
            || cause instanceof ConnectTimeoutException
            || cause instanceof UnresolvedAddressException
            || cause instanceof UnknownHostException;

        if (!isCommon) {
            SentryReporter.captureThrowable(cause, scope -> {
                scope.setTag("context", "chat_client");

                SentryReporter.addBreadcrumb("Attempting to connect to Chat Server");
            });
        }

        // Clearing the connection lets the next doConnect proceed; the retry goes through
        // scheduleReconnect after one second so it shares the backoff and duplicate checks.
        this.connection = null;
        this.eventLoopGroup.schedule(this::scheduleReconnect, 1L, TimeUnit.SECONDS);
    }

    /**
     * Closes the current socket if there is one and returns whether there was one to close.
     */
    public boolean disconnect() {
        if (this.connection != null) {
            this.connection.close();
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order: plain and JSON heartbeats, welcome, reauth confirmation, then
     * classification, cosmetics control frames, cosmetics events, registered channels, v2
     * conversion, and finally the duplicate check before the listeners see the frame.
     */
    void handleMessage(String message) {
        // v1 heartbeat, answered with a bare pong.
        if (message.equals("ping")) {
            this.connection.send(new TextWebSocketFrame("pong"));
            return;
        }

        // v2 sends a JSON ping and is answered with a JSON pong.
        if (hasType(message, "ping")) {
            this.connection.send(new TextWebSocketFrame("{\"type\":\"pong\"}"));
            return;
        }

        // The welcome frame starts the subscriptions; authSent keeps this from repeating those
        // already sent by authenticate.
        if (hasType(message, "welcome")) {
            this.subscribeAll();
            return;
        }

        // The server's reply to a reauth frame, which carries nothing else to act on.
        if (hasType(message, "reauthed")) {
            // Confirmation of a token refresh — nothing to subscribe or re-dispatch.
            return;
        }

        // Classification happens once, before any branch, so the tracker sees each remaining
        // frame; on v1 every frame counts as OTHER and none is consumed as a control frame.
        final RealtimeSubscriptions.FrameKind dawnAction = usesV2Endpoint()
            ? this.dawnHandler.handleMessage(message)
            : RealtimeSubscriptions.FrameKind.OTHER;

        // A `cosmetics.owned` control frame is about our cursor, so it must
        // not reach the listeners.
        if (this.handleCosmeticsControl(message)) {
            // A cosmetics control frame is still passed to handleAction, so it can settle a
            // pending replay.
            this.handleAction(dawnAction);
            return;
        }

        // `cosmetics.owned` events are handled here rather than through `channelRegistry`.
        if (this.handleEventFrame(message)) {
            // Cosmetics events are consumed here and do not reach the channel registry or the
            // listeners.
            return;
        }

        // A frame taken by a registered channel is not forwarded to the listeners either.
        if (this.routeToChannel(message)) {
            this.handleAction(dawnAction);
            return;
        }

        // On v2, control frames and replay resets are consumed; other frames are converted to the
        // legacy array shape, and those without a legacy form are dropped.
        if (this.usesV2Endpoint()) {
            if (this.handleAction(dawnAction)) {
                return;
            }

            final var legacyMessage = toLegacyFrame(message);
            if (legacyMessage == null) {
                return;
            }

            message = legacyMessage;
        }

        // The frame is kept from the listeners; the flag makes the next scheduleReconnect shut the
        // event loop down instead of retrying.
        if (message.startsWith("[\"duplicateConnection")) {
            this.duplicateConnection = true;
            return;
        }

        for (final var listener : this.listeners) {
            listener.onMessage(message);
        }
    }

    /**
     * Called once the handshake completes; it resets the backoff state so a later drop starts
     * again from attempt 1 with no leftover minimum.
     */
    void onConnected() {
        log.info("Connected to chat server");
        this.attemptCount.set(0);
        this.pendingRetryDelay.set(0L);
        // Marks the connection authenticated and then subscribes on v2 or sends the auth frame on
        // v1.
        this.authenticate();

        // While a replay resume is pending, the listeners are not told about the reconnect.
        if (!this.replayPending) {
            for (final var listener : this.listeners) {
                listener.onHandshakeComplete();
            }
        }
    }

    public boolean isAvailable() {
        return true;
    }

    boolean isDuplicateConnection() {
        return this.duplicateConnection;
    }

    /**
     * Clears per-socket state, decides whether the drop can be hidden from listeners, and queues a
     * reconnect in every case.
     */
    void onDisconnected() {
        log.info("Disconnected from chat server");

        // The compareAndSet in scheduleReconnect keeps this from queuing a second retry if one is
        // already pending.
        if (this.connection == null) {
            // No active connection; only schedule a reconnect.
            this.scheduleReconnect();
            return;
        }

        this.connection = null;
        // Reset so the next socket sends its subscriptions again.
        this.authSent = false;

        // On v2, defer the disconnect notification while every subscription
        // can be resumed from a cursor.
        this.replayPending = usesV2Endpoint() && this.dawnHandler.hasAllCursors();

        // With a replay pending, onConnected also skips onHandshakeComplete, and handleReplayReset
        // delivers both calls later if the resume fails.
        if (!this.replayPending) {
            for (final var listener : this.listeners) {
                listener.onDisconnect();
            }
        }

        this.scheduleReconnect();
    }

    /**
     * Sets the authenticated flag first so sendFrame and the reauth task accept work on this
     * socket; does nothing when no connection exists.
     */
    void authenticate() {
        final ChatConnectionHandler connection = this.connection;

        if (connection == null) {
            return;
        }

        connection.setAuthenticated(true);

        // v2 identifies per connection via the upgrade headers, so there is no
        // auth frame to send and the connection may subscribe immediately.
        if (usesV2Endpoint()) {
            // subscribeAll is guarded by authSent, so the later welcome frame does not subscribe
            // twice.
            this.subscribeAll();
            return;
        }

        // v1: identify with an `auth` frame.
        connection.send(new TextWebSocketFrame(authFrame(this.tokenSupplier.getJwtToken())));
    }

    /**
     * Wraps the token in the legacy array shape, so a token abc becomes ["auth", "abc"].
     */
    private static String authFrame(final String token) {
        return String.format("[\"auth\", \"%s\"]", token);
    }

    /**
     * Only runs on v2 and creates the task once; the first reauth runs one minute after the first
     * successful token fetch.
     */
    private void startReauthTimer() {
        if (this.reauthTask == null && this.usesV2Endpoint()) {
            this.reauthTask = this.scheduler.scheduleRepeating(
                this::sendReauth,
                reauthIntervalTicks,
                reauthIntervalTicks
            );
        }
    }

    /**
     * Runs every 1200 ticks; it skips when no connection is authenticated, the supplier is signed
     * out, or the token has not changed.
     */
    private void sendReauth() {
        final ChatConnectionHandler connection = this.connection;
        if (connection == null || !connection.isAuthenticated()) return;
        if (!this.tokenSupplier.isAuthenticated()) return;

        final String token = this.tokenSupplier.getJwtToken();

        // An unchanged token sends nothing, so a server only sees reauth frames after the supplier
        // refreshes.
        if (token == null || token.equals(this.lastToken)) return;

        // Updated before sending so a refreshed token is sent only once; the server's reply is the
        // reauthed frame handleMessage ignores.
        this.lastToken = token;
        connection.send(new TextWebSocketFrame(buildReauthFrame(token)));
    }

    /**
     * Builds {"type":"reauth","id":"reauth","token":…} with Gson, which escapes the token text.
     */
    @NotNull
    private static String buildReauthFrame(@NotNull final String token) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "reauth");
        frame.addProperty("id", "reauth");
        frame.addProperty("token", token);
        return gson.toJson(frame);
    }

    /**
     * Sends one subscribe frame per fixed channel, then one per registered channel, at most once
     * per socket because authSent stays set until the next disconnect.
     */
    private void subscribeAll() {
        if (this.connection == null) return;
        if (this.authSent) return;
        this.authSent = true;

        // Pending subscriptions from a previous socket can no longer be answered.
        this.dawnHandler.clearPending();

        // The seven fixed channels are subscribed with no cursor.
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("messages.received", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("conversations.typing", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("conversations.read", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("friends.requests", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("friends.changes", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("presence", null)));
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("notifications", null)));
        // cosmetics.owned is subscribed with the stored cursor, null after an error or before any
        // event, so the server can resume after the last seen event.
        this.connection.send(new TextWebSocketFrame(this.dawnHandler
                .subscribeFrame("cosmetics.owned", this.cosmeticsCursor)));

        // Each registered channel is subscribed with its name and its description as the second
        // argument.
        for (final ChatChannel track : this.channelRegistry.getChannels()) {
            this.connection.send(new TextWebSocketFrame(this.dawnHandler
                    .subscribeFrame(track.getName(), track.getDescription())));
        }

        // Notify on the main thread that all subscriptions were sent.
        scheduler.runOnMainThread(() ->
                GatewaySubscriber.SUBSCRIBERS.invoker()
                        .onGatewaySubscribed());
    }

    /**
     * Parses the header against the current time and keeps the larger of this and any pending
     * minimum, so with 30 pending a later header of 10 leaves it at 30 until scheduleReconnect
     * consumes it.
     */
    void applyRetryAfter(@Nullable final String header) {
        final long delay = RetryDelayCalculator.parseRetryAfter(header, Instant.now());
        this.pendingRetryDelay.accumulateAndGet(delay, Math::max);
    }

    void handleCloseStatus(final int statusCode) {
        // 1012 is the WebSocket close code for a service restart; it raises the next reconnect's
        // minimum to at least 1 without lowering a larger one.
        if (statusCode == 1012) {
            this.pendingRetryDelay.accumulateAndGet(1L, Math::max);
            log.info("Chat server requested a graceful service restart");
        }
    }

    /** Delivers the deferred disconnect and connect notifications once the replay cannot be used. */
    private void handleReplayReset() {
        // Only the first call after a deferred disconnect acts; each listener then gets
        // onDisconnect followed at once by onHandshakeComplete, as if the socket had dropped and
        // come back.
        if (!this.replayPending) return;
        this.replayPending = false;
        for (final var listener : this.listeners) {
            listener.onDisconnect();
            listener.onHandshakeComplete();
        }
    }

    /**
     * Acts on the tracker's classification of a frame, returning whether the frame was consumed.
     */
    private boolean handleAction(@NotNull final RealtimeSubscriptions.FrameKind action) {
        // Both kinds mean the cursors cannot be trusted, so the deferred notifications are
        // delivered now.
        if (action == RealtimeSubscriptions.FrameKind.REPLAY_TOO_OLD
                || action == RealtimeSubscriptions.FrameKind.RESUME_UNSAFE) {
            this.handleReplayReset();
            return true;
        }

        // A control frame never reaches the listeners; once no subscription is
        // pending, the replay is over.
        if (action == RealtimeSubscriptions.FrameKind.CONTROL) {
            if (this.dawnHandler.noPendingSubscriptions()) this.replayPending = false;
            return true;
        }

        return false;
    }

    /**
     * Matches only compact or one-space spacing, so a frame written as "type" : "ping" would not
     * match.
     */
    private static boolean hasType(@NotNull final String message, @NotNull final String type) {
        return message.contains("\"type\":\"" + type + "\"")
            || message.contains("\"type\": \"" + type + "\"");
    }

    /**
     * Depends only on the constant URL, so it gives the same answer for the life of the process.
     */
    private static boolean usesV2Endpoint() {
        return chatUrl.contains("/v2/ws");
    }

    /**
     * Handles a dawn `event` envelope — a frame that carries a `channel` and `payload`, not the legacy array frame
     * {@link #routeToChannel} targets.
     *
     * @return `true` when the frame was a `cosmetics.owned` event and was handled here
     */
    private boolean handleEventFrame(@NotNull final String message) {
        // A cheap substring test before the full parse, so most frames are not parsed twice.
        if (!hasType(message, "event")) return false;

        final JsonObject frame = parseObject(message);
        // Confirms the parsed top-level type, since the substring test can also match a nested
        // field.
        if (!"event".equals(getString(frame, "type"))) return false;

        final String channel = getString(frame, "channel");
        if ("cosmetics.owned".equals(channel)) {
            return this.handleCosmeticsEvent(frame);
        }

        return false;
    }

    /**
     * Reacts to a `cosmetics.owned` grant or revoke: store the cursor and tell the client to apply the change.
     *
     * <p>A grant carries `granted_at` and a revoke carries `revoked_at` — there is no `action` discriminator, so the branch is on field
     * presence. A payload matching neither shape is rejected rather than guessed at.
     *
     * @return `true` when the frame was a `cosmetics.owned` event
     */
    private boolean handleCosmeticsEvent(@NotNull final JsonObject frame) {
        // Both `event_id` and `eventId` are accepted.
        final String eventId = getString(frame, "event_id", "eventId");
        // The cursor moves forward on any non-empty id, even if the payload below is then
        // rejected, because it records how far the stream has been read.
        if (eventId != null && !eventId.isEmpty()) {
            this.cosmeticsCursor = eventId;
        }

        // A missing payload yields an empty object, which makes the slug null and takes the ignore
        // path.
        final JsonObject payload = getObject(frame, "payload");
        final String slug = getString(payload, "slug");
        if (slug == null || slug.isEmpty()) {
            log.warn("cosmetics.owned event carried no slug; ignoring");
            return true;
        }

        // Both snake_case and camelCase names count, and a field whose value is JSON null does
        // not.
        final boolean revoked = findElement(payload, "revoked_at", "revokedAt") != null;
        final boolean granted = findElement(payload, "granted_at", "grantedAt", "granted_by", "grantedBy") != null;
        // granted_at alone gives owned = true, revoked_at alone gives owned = false, and both or
        // neither is logged and skipped.
        if (revoked == granted) {
            // Both present or both absent is a shape we do not recognise.
            log.error("cosmetics.owned event for '{}' had an unrecognised grant/revoke shape; ignoring", slug);
            return true;
        }

        final boolean owned = !revoked;

        // Apply the ownership change on the main thread.
        this.scheduler.runOnMainThread(() ->
            OwnershipListener.EVENT.invoker()
                .ownershipChanged(slug, owned));

        // Every path after the channel match returns true, so even a rejected cosmetics event is
        // kept from the listeners.
        return true;
    }

    /**
     * Handles a `subscribed` or `error` control frame for `cosmetics.owned`. Only the error path acts: it drops the stored cursor, and a
     * `REPLAY_TOO_OLD` error also asks for a full re-fetch of the owned set.
     *
     * @return `true` when the frame was a `cosmetics.owned` control frame
     */
    private boolean handleCosmeticsControl(@NotNull final String message) {
        // Substring checks first; the frame is parsed only if one of them hits.
        final boolean subscribed = hasType(message, "subscribed");
        final boolean error = hasType(message, "error");
        if (!subscribed && !error) return false;

        final JsonObject frame = parseObject(message);
        // Control frames for other channels fall through to the later branches.
        if (!"cosmetics.owned".equals(getString(frame, "channel"))) return false;

        // A subscribe confirmation needs no action; returning true still keeps it from the
        // listeners, and the caller runs handleAction for it.
        if (subscribed) return true;

        // Any error drops the cursor, so the next subscribe starts without one.
        this.cosmeticsCursor = null;
        // Only a replay-window error asks for a full re-fetch on the main thread; other errors are
        // just logged.
        if ("REPLAY_TOO_OLD".equals(getString(frame, "code"))) {
            log.info("cosmetics.owned replay window exceeded; dropping cursor and triggering a full owned re-fetch");
            this.scheduler.runOnMainThread(() ->
                ResyncListener.RESYNC_BUS.invoker().resyncOwned());
        } else {
            log.warn("cosmetics.owned error frame: {}", message);
        }

        return true;
    }

    /**
     * The registry decides on the raw text before the frame is parsed; a false dispatch result
     * lets the frame continue down handleMessage.
     */
    private boolean routeToChannel(final String message) {
        if (!this.channelRegistry.containsChannelFor(message)) {
            return false;
        }

        return this.channelRegistry.dispatchFrame(ServerMessage.parse(message));
    }

    /**
     * Returns null for non-event frames, unknown channels and friends.changes events without a
     * removal time, and handleMessage then drops the frame.
     */
    @Nullable
    private static String toLegacyFrame(@NotNull final String message) {
        final JsonObject frame = parseObject(message);
        final String type = getString(frame, "type");
        if (!"event".equals(type)) return null;

        final JsonObject payload = getObject(frame, "payload");
        final String channel = getString(frame, "channel");

        if ("messages.received".equals(channel)) {
            return eventFrame(messageEventName(payload), messageToLegacy(payload));
        }

        if ("conversations.typing".equals(channel)) {
            return eventFrame(typingEventName(payload), typingToLegacy(payload));
        }

        if ("conversations.read".equals(channel)) {
            return eventFrame("lastReadTs", readToLegacy(payload));
        }

        if ("friends.requests".equals(channel)) {
            // No decision means a new request, CANCELLED a cancellation, and any other value a
            // resolution.
            final String decision = getString(payload, "decision");
            if (decision == null) {
                return eventFrame("friendRequest", friendRequestToLegacy(payload));
            }

            if ("CANCELLED".equals(decision)) {
                return eventFrame("friendRequestCancel", friendCancelToLegacy(payload));
            }

            // The resolution carries result true only when the decision is ACCEPTED.
            return eventFrame("friendRequestResolve", friendResolveToLegacy(payload, decision));
        }

        if ("friends.changes".equals(channel)) {
            // Only removals have a legacy form, so other friend changes are dropped.
            if (getString(payload, "removed_at", "removedAt") == null) return null;
            return eventFrame("friendRemove", friendRemoveToLegacy(payload));
        }

        if ("presence".equals(channel)) {
            return eventFrame("onlineStatusChange", presenceToLegacy(payload));
        }

        return null;
    }

    /**
     * Missing ids become empty strings and a missing send time becomes the current time; the
     * message id is used for both id and referenceID, and muted and closed are sent as false.
     */
    @NotNull
    private static JsonObject messageToLegacy(@NotNull final JsonObject payload) {
        final var senderId = firstNonEmpty(getValue(payload, "sender_id", "senderId"), "");
        final var messageId = firstNonEmpty(getString(payload, "message_id", "messageId"), "");
        final var group = isGroup(payload);

        final var legacy = new JsonObject();
        legacy.addProperty("id", messageId);
        legacy.addProperty("chatID", firstNonEmpty(getValue(payload, "conversation_id", "conversationId"), ""));
        legacy.addProperty("message", firstNonEmpty(getString(payload, "body"), ""));
        // getNonEmptyString and firstNonEmpty together fall back to the current time for both a
        // missing and an empty send time.
        legacy.addProperty("date", firstNonEmpty(getNonEmptyString(payload, "sent_at", "sentAt"), Instant.now().toString()));
        legacy.addProperty("senderID", senderId);
        legacy.addProperty("muted", false);
        legacy.addProperty("closed", false);
        legacy.addProperty("group", group);
        legacy.addProperty("referenceID", messageId);
        legacy.add("memberIDs", memberIds(payload));
        return legacy;
    }

    @NotNull
    private static JsonObject typingToLegacy(@NotNull final JsonObject payload) {
        final var legacy = new JsonObject();
        legacy.addProperty("chatID", firstNonEmpty(getValue(payload, "conversation_id", "conversationId"), ""));
        legacy.addProperty("senderID", firstNonEmpty(getValue(payload, "user_id", "userId"), ""));
        return legacy;
    }

    @NotNull
    private static JsonObject readToLegacy(@NotNull final JsonObject payload) {
        final var legacy = new JsonObject();
        legacy.addProperty("id", firstNonEmpty(getValue(payload, "conversation_id", "conversationId"), ""));
        legacy.addProperty("senderID", firstNonEmpty(getValue(payload, "user_id", "userId"), ""));
        legacy.addProperty("readTs", firstNonEmpty(getNonEmptyString(payload, "updated_at", "updatedAt"), Instant.now().toString()));
        return legacy;
    }

    /**
     * When no request id is present the id is built from the two user ids, so users u1 and u2 give
     * "u1:u2".
     */
    @NotNull
    private static JsonObject friendRequestToLegacy(@NotNull final JsonObject payload) {
        final var from = firstNonEmpty(getValue(payload, "from_user_id", "fromUserId"), "");
        final var to = firstNonEmpty(getValue(payload, "to_user_id", "toUserId"), "");

        final var legacy = new JsonObject();
        legacy.addProperty("id", firstNonEmpty(getString(payload, "request_id", "requestId"), from + ":" + to));
        legacy.addProperty("creationDate", firstNonEmpty(getNonEmptyString(payload, "sent_at", "sentAt"), Instant.now().toString()));
        legacy.addProperty("targetUserID", to);
        legacy.addProperty("pendingUserID", from);
        return legacy;
    }

    @NotNull
    private static JsonObject friendCancelToLegacy(@NotNull final JsonObject payload) {
        final var legacy = new JsonObject();
        legacy.addProperty("friendRequestID", firstNonEmpty(getString(payload, "request_id", "requestId"), ""));
        legacy.addProperty("sourceUserID", firstNonEmpty(getValue(payload, "from_user_id", "fromUserId"), ""));
        legacy.addProperty("targetUserID", firstNonEmpty(getValue(payload, "to_user_id", "toUserId"), ""));
        return legacy;
    }

    @NotNull
    private static JsonObject friendResolveToLegacy(@NotNull final JsonObject payload, @NotNull final String decision) {
        final var legacy = new JsonObject();
        legacy.addProperty("id", firstNonEmpty(getString(payload, "request_id", "requestId"), ""));
        legacy.addProperty("result", "ACCEPTED".equals(decision));
        legacy.addProperty("pendingUserID", firstNonEmpty(getValue(payload, "from_user_id", "fromUserId"), ""));
        return legacy;
    }

    /**
     * user_a becomes the source and user_b the removed user.
     */
    @NotNull
    private static JsonObject friendRemoveToLegacy(@NotNull final JsonObject payload) {
        final var legacy = new JsonObject();
        legacy.addProperty("sourceUserID", firstNonEmpty(getValue(payload, "user_a_id", "userAId"), ""));
        legacy.addProperty("removedUserID", firstNonEmpty(getValue(payload, "user_b_id", "userBId"), ""));
        return legacy;
    }

    /**
     * Status goes through normalizePresence and a missing last-seen time becomes the current time;
     * the location field is set only when there is something to put in it.
     */
    @NotNull
    private static JsonObject presenceToLegacy(@NotNull final JsonObject payload) {
        final var legacy = new JsonObject();
        legacy.addProperty("userID", firstNonEmpty(getValue(payload, "user_id", "userId"), ""));
        legacy.addProperty("status", normalizePresence(getString(payload, "status")));
        legacy.addProperty("lastChangeDate", firstNonEmpty(getNonEmptyString(payload, "last_seen_at", "lastSeenAt"), Instant.now().toString()));

        final var location = getObject(payload, "location");
        // The gamemode is preferred over the server id; a missing location object yields an empty
        // one, so both lookups return null and the field is left out.
        final var locationValue = firstNonEmpty(getString(location, "gamemode"), getValue(location, "server_id", "serverId"));
        if (!locationValue.isEmpty()) {
            legacy.addProperty("location", locationValue);
        }

        return legacy;
    }

    @NotNull
    private static String messageEventName(@NotNull final JsonObject payload) {
        return isGroup(payload) ? "groupChatMessage" : "message";
    }

    @NotNull
    private static String typingEventName(@NotNull final JsonObject payload) {
        return isGroup(payload) ? "groupChatTyping" : "typing";
    }

    private static boolean isGroup(@NotNull final JsonObject payload) {
        return getArray(payload, "member_ids", "memberIds").size() > 2;
    }

    /**
     * Each member is turned into text through elementToString, and null or empty results are
     * dropped, so an object member with no value field is skipped.
     */
    @NotNull
    private static JsonArray memberIds(@NotNull final JsonObject payload) {
        final var members = new JsonArray();
        for (final var value : getArray(payload, "member_ids", "memberIds")) {
            final var userId = elementToString(value);
            if (userId != null && !userId.isEmpty()) {
                members.add(userId);
            }
        }
        return members;
    }

    /**
     * Builds the legacy ["eventName", {...}] array, the same shape the duplicateConnection prefix
     * check and the listeners expect.
     */
    @NotNull
    private static String eventFrame(@NotNull final String eventName, @NotNull final JsonObject payload) {
        final var frame = new JsonArray();
        frame.add(eventName);
        frame.add(payload);
        return gson.toJson(frame);
    }

    /**
     * Malformed text or a non-object top level yields an empty object, so callers' lookups return
     * null instead of throwing.
     */
    @NotNull
    private static JsonObject parseObject(@NotNull final String json) {
        try {
            final JsonElement element = new JsonParser().parse(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ignored) {
            return new JsonObject();
        }
    }

    @NotNull
    private static JsonObject getObject(@NotNull final JsonObject object, @NotNull final String... names) {
        final JsonElement element = findElement(object, names);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    @NotNull
    private static JsonArray getArray(@NotNull final JsonObject object, @NotNull final String... names) {
        final JsonElement element = findElement(object, names);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /**
     * Tries the names in order and returns the first one present and not JSON null, so
     * {"event_id":null,"eventId":"e2"} yields the eventId element.
     */
    @Nullable
    private static JsonElement findElement(@NotNull final JsonObject object, @NotNull final String... names) {
        for (String name : names) {
            if (object.has(name) && !object.get(name).isJsonNull()) {
                return object.get(name);
            }
        }
        return null;
    }

    @Nullable
    private static String getString(@NotNull final JsonObject object, @NotNull final String... names) {
        final JsonElement element = findElement(object, names);
        // Numbers and booleans come back as their text; objects and arrays give null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    @Nullable
    private static String getValue(@NotNull final JsonObject object, @NotNull final String... names) {
        return elementToString(findElement(object, names));
    }

    /**
     * An object gives its value field and a primitive its text, so {"value":"42"} and 42 both
     * yield "42"; arrays and JSON null give null.
     */
    @Nullable
    private static String elementToString(@Nullable final JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return getString(element.getAsJsonObject(), "value");
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return null;
    }

    /**
     * Treats an empty string like a missing one.
     */
    @Nullable
    private static String getNonEmptyString(@NotNull final JsonObject object, @NotNull final String... names) {
        final String value = getString(object, names);
        return value != null && !value.isEmpty() ? value : null;
    }

    /**
     * Never returns null: (null, "x") gives "x", and (null, "") gives "".
     */
    @NotNull
    private static String firstNonEmpty(@Nullable final String first, @Nullable final String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        if (second != null && !second.isEmpty()) {
            return second;
        }
        return "";
    }

    /**
     * Input is trimmed and upper-cased under Locale.ROOT so the result does not depend on the
     * user's locale; enum names, short names and the digits 1 to 5 are accepted.
     */
    @NotNull
    private static String normalizePresence(@Nullable final String status) {
        if (status == null) {
            return "offline";
        }

        // " away " becomes "AWAY" and maps to "away"; "3" maps to "busy".
        final String normalized = status.trim().toUpperCase(Locale.ROOT);
        if ("PRESENCE_STATUS_ONLINE".equals(normalized) || "ONLINE".equals(normalized) || "1".equals(normalized)) {
            return "online";
        }
        if ("PRESENCE_STATUS_AWAY".equals(normalized) || "AWAY".equals(normalized) || "2".equals(normalized)) {
            return "away";
        }
        if ("PRESENCE_STATUS_DND".equals(normalized) || "DND".equals(normalized) || "BUSY".equals(normalized) || "3".equals(normalized)) {
            return "busy";
        }
        if ("PRESENCE_STATUS_INVISIBLE".equals(normalized) || "INVISIBLE".equals(normalized) || "4".equals(normalized)) {
            return "invisible";
        }
        if ("PRESENCE_STATUS_OFFLINE".equals(normalized) || "OFFLINE".equals(normalized) || "5".equals(normalized)) {
            return "offline";
        }
        // Any unrecognised value, like null, is reported as offline.
        return "offline";
    }
}
