/*
 * Runs one Netty TCP client connection and relays its events to registered ConnectionListener
 * objects. connect builds a pipeline of read timeout, varint framing, packet codec and a
 * NetworkHandler, which calls back into this class as its NetworkListener. Those callbacks update
 * the shared connection, sessionId and keepAliveFuture fields and fan out to the listeners.
 * connection is set in connect and cleared after a failure, inactivity or unregistration; connect
 * can run again only after that.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkClient implements NetworkListener {

    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(5L);
    static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30L);
    private static final int KEEP_ALIVE_SECONDS = 15;

    private final EventLoopGroup eventLoopGroup;
    /**
     * Listeners are notified in the order they were added.
     */
    private final List<ConnectionListener> listeners = Lists.newArrayList();

    NetworkHandler connection = null;
    private String sessionId = null;
    private ScheduledFuture<?> keepAliveFuture = null;

    public NetworkClient() {
        // A single event-loop thread runs every channel callback and scheduled task in turn.
        this.eventLoopGroup = new NioEventLoopGroup(1);
    }

    public void addListener(ConnectionListener connectionListener) {
        this.listeners.add(connectionListener);
    }

    public void connect(InetAddress inetAddress, int port) {
        // Throws IllegalStateException while an earlier connection is still set, including the
        // one-second window after a failed attempt.
        Preconditions.checkState(this.connection == null, "Already connected");
        connection = new NetworkHandler(this);

        createBootstrap()
                .handler(new ChannelInitializer<Channel>() {
                    protected void initChannel(Channel channel) {
                        // Inbound bytes pass the timeout, frame decoder and packet decoder, then
                        // reach the handler. Outbound packets from the handler pass the packet
                        // encoder, then the frame encoder.
                        channel.pipeline()
                                .addLast(PipelineNames.READ_TIMEOUT, new ReadTimeoutHandler(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS))
                                .addLast(PipelineNames.FRAME_DECODER, new VarIntFrameDecoder())
                                .addLast(PipelineNames.FRAME_ENCODER, VarIntFrameEncoder.INSTANCE)
                                .addLast(PipelineNames.PACKET_DECODER, new PacketDecoder(PacketBuffers.Direction.CLIENT_BOUND))
                                .addLast(PipelineNames.PACKET_ENCODER, new PacketEncoder(PacketBuffers.Direction.SERVER_BOUND));

                        channel.pipeline().addLast(PipelineNames.HANDLER, connection);
                    }
                })
                .connect(inetAddress, port)
                .addListener((ChannelFutureListener) future -> {
                    if (!future.isSuccess()) {
                        future.channel().close();
                        // The error is reported one second later on the event loop, and only then
                        // is connection cleared.
                        future.channel().eventLoop().schedule(() -> handleConnectionError(future.cause()), 1L, TimeUnit.SECONDS);
                    }
                });
    }

    private Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.group(eventLoopGroup);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS);
        return bootstrap;
    }

    /**
     * Returns whether a connection existed. The field is cleared later by the channel callbacks,
     * not here.
     */
    public boolean disconnect() {
        if (null != this.connection) {
            connection.close();
            return true;
        } else {
            return false;
        }
    }

    public void sendChatMessage(String message) {
        Preconditions.checkState(this.connection != null, "Not connected");
        this.connection.sendPacket(new AuthPacket(message));
    }

    public boolean isAuthenticated() {
        // Local copy, because the event loop may clear the field between the checks.
        NetworkHandler connection1 = this.connection;
        return connection1 != null && !connection1.isClosed() && connection1.getState() == ConnectionState.AUTHENTICATED;
    }

    public boolean isClosed() {
        return this.connection == null || this.connection.isClosed();
    }

    /**
     * Drops the packet without notice when there is no open connection.
     */
    public void sendPacket(Packet p) {
        if (!this.isClosed()) {
            this.connection.sendPacket(p);
        }
    }

    private void handleConnectionError(Throwable throwable) {
        this.connection = null;
        for (ConnectionListener c : this.listeners) {
            c.onConnectionError(throwable);
        }
    }

    @Override
    public void onChannelUnregistered() {
        // Clears keepAliveFuture so a later connection can schedule its own; startKeepAlive skips
        // while a future is set.
        stopKeepAlive();
        this.connection = null;
    }

    @Override
    public void onChannelActive() {
        // Resets sessionId for the new channel, then calls each listener's onDisconnected.
        this.sessionId = null;
        for (ConnectionListener c : this.listeners) {
            c.onDisconnected();
        }
    }

    @Override
    public void onChannelInactive() {
        // The task is queued before connection is cleared, because the channel is reached through
        // the field. sessionId is read when the task runs.
        this.connection.getChannel().eventLoop().execute(() -> {
            for (ConnectionListener c : this.listeners) {
                c.onSessionEnded(this.sessionId);
            }
        });
        this.connection = null;
    }

    @Override
    public void onExceptionCaught(Throwable throwable) {
        for (ConnectionListener c : this.listeners) {
            c.onException(throwable);
        }

    }

    @Override
    public void handleNamePacket(NamePacket b) {
        // Stored as the session id that onSessionEnded later receives.
        this.sessionId = b.getReason();
    }

    @Override
    public void handleEmptyPacket(EmptyPacket e) {
        // Marks the handler as authenticated, which isAuthenticated checks, then starts the
        // keep-alive.
        this.connection.setState(ConnectionState.AUTHENTICATED);
        startKeepAlive();
        for (ConnectionListener c : this.listeners) {
            c.onAuthenticated();
        }
    }

    /**
     * IntPacket from the server is ignored.
     */
    @Override
    public void handleIntPacket(IntPacket c) {
    }

    @Override
    public void handleBytesPacket(BytesPacket f) {
        for (ConnectionListener c : this.listeners) {
            c.onIncomingPacket(f);
        }
    }

    @Override
    public void handleUuidSetPacket(UuidSetPacket2 a) {
        for (ConnectionListener c : this.listeners) {
            c.onControlPacket(a);
        }
    }

    private void startKeepAlive() {
        // Schedules at most once. The first packet goes out 15 s after authentication, then one
        // every 15 s on the channel's event loop.
        if (keepAliveFuture == null) {
            this.keepAliveFuture = connection.getChannel().eventLoop()
                    .scheduleAtFixedRate(new KeepAliveTask(this.connection), KEEP_ALIVE_SECONDS,
                            KEEP_ALIVE_SECONDS,
                            TimeUnit.SECONDS);
        }
    }

    private void stopKeepAlive() {
        if (this.keepAliveFuture != null) {
            // false lets a send already in progress finish instead of interrupting it.
            this.keepAliveFuture.cancel(false);
            this.keepAliveFuture = null;
        }
    }

    /**
     * Holds the handler weakly so the schedule does not keep it reachable; once the handler is
     * collected, runs do nothing.
     */
    static class KeepAliveTask implements Runnable {
        private final WeakReference<NetworkHandler> connectionRef;

        KeepAliveTask(NetworkHandler connection) {
            this.connectionRef = new WeakReference<>(connection);
        }

        @Override
        public void run() {
            NetworkHandler connection = this.connectionRef.get();
            if (null != connection) {
                // The current time in milliseconds is truncated to int, so the value wraps.
                connection.sendPacket(new IntPacket((int) System.currentTimeMillis()));
            }
        }
    }
}
