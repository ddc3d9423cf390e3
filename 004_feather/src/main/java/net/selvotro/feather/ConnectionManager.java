/*
 * Manages one client connection at a time: connect2 builds a Netty pipeline of read timeout,
 * var-int framing, packet codec and a ConnectionHandler on a single-thread event loop, and this
 * manager serves as that handler's callbacks. Lifecycle events and selected packets are turned
 * into ConnectionListener2 calls. The connection field is the shared state: set in connect2,
 * cleared on connect failure, inactivity or unregistration, and checked by login, sendPacket and
 * the status queries. A StringPacket sets the server name reported on disconnect, and an
 * EmptyPacket marks the connection authenticated and starts a 15-second keep-alive.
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

public class ConnectionManager implements ConnectionCallbacks {
    /**
     * 5 seconds becomes 5000 ms for CONNECT_TIMEOUT_MILLIS.
     */
    private static final int connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * 30000 ms with no inbound read makes ReadTimeoutHandler raise an exception, which reaches
     * ConnectionHandler.exceptionCaught and closes the channel.
     */
    static final int readTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(30);
    private static final int keepAliveIntervalSeconds = 15;

    private final EventLoopGroup eventLoopGroup;
    private final List<ConnectionListener2> listeners = Lists.newArrayList();

    /**
     * Non-null from connect2 until failure, inactivity or unregistration; connect2 refuses to run
     * while it is set.
     */
    ConnectionHandler connection = null;
    private String serverName = null;
    private ScheduledFuture<?> keepAliveTask = null;

    public ConnectionManager() {
        // A single thread serves every channel this manager opens, so the channel callbacks below
        // do not run concurrently with each other.
        this.eventLoopGroup = new NioEventLoopGroup(1);
    }

    public void addListener2(ConnectionListener2 listener) {
        this.listeners.add(listener);
    }

    public void connect2(InetAddress address, int port) {
        // Throws IllegalStateException while a previous handler is still set.
        Preconditions.checkState(this.connection == null, "Already connected");
        this.connection = new ConnectionHandler(this);

        this.createBootstrap()
            .handler(new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(Channel ch) {
                    ch.pipeline()
                        .addLast("read-timeout", new ReadTimeoutHandler(
                            readTimeoutMillis,
                            TimeUnit.MILLISECONDS))
                        .addLast("frame-decoder", new VarIntFrameDecoder())
                        .addLast("frame-encoder", VarIntFrameEncoder.INSTANCE)
                        .addLast("packet-decoder", new PacketDecoder(Protocol.Direction.CLIENT_BOUND))
                        .addLast("packet-encoder", new PacketEncoder(Protocol.Direction.SERVER_BOUND));
                    // Added last so it receives already-decoded packets; the field is read when
                    // the channel initializes, which is the handler created just above.
                    ch.pipeline().addLast("handler", connection);
                }
            })
            .connect(address, port)
            .addListener((ChannelFutureListener) f -> {
                // On a failed connect the channel is closed and listeners hear onError one second
                // later, after onError has cleared the field so a new connect2 is allowed.
                if (!f.isSuccess()) {
                    f.channel().close();
                    f.channel().eventLoop()
                        .schedule(() -> this.onError(f.cause()), 1L, TimeUnit.SECONDS);
                }
            });
    }

    private Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.group(this.eventLoopGroup);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillis);
        return bootstrap;
    }

    public boolean disconnect() {
        // Local copy keeps the null check and the call on the same object even if a callback
        // clears the field in between.
        ConnectionHandler connection = this.connection;
        if (connection != null) {
            // Returns true even if the channel was already closed; the field itself is cleared
            // later by the inactive or unregister callback.
            connection.close();
            return true;
        } else return false;
    }

    public void login(String subId) {
        // The token is written whatever the state; if the channel is no longer active,
        // ConnectionHandler.write drops it without error.
        Preconditions.checkState(this.connection != null, "Not connected");
        this.connection.write(new AuthTokenPacket(subId));
    }

    public boolean isAuthenticated() {
        ConnectionHandler connection = this.connection;
        // True only after an EmptyPacket has set AUTHENTICATED and while the channel is still
        // active.
        return connection != null
               && !connection.isClosed()
               && connection.getState() == ConnectionState.AUTHENTICATED;
    }

    public boolean isClosed() {
        return this.connection == null || this.connection.isClosed();
    }

    public void sendPacket(Packet packet) {
        ConnectionHandler connection = this.connection;
        if (connection != null && !connection.isClosed()) {
            connection.write(packet);
        }
    }

    private void onError(Throwable throwable) {
        // Clearing first lets listeners call connect2 again from inside onError.
        this.connection = null;
        for (ConnectionListener2 listener : listeners) {
            listener.onError(throwable);
        }
    }

    @Override
    public void onUnregistered() {
        // The keep-alive is cancelled before the handler is dropped so the scheduled task does not
        // outlive the connection.
        this.stopKeepAlive();
        this.connection = null;
    }

    @Override
    public void onConnected() {
        // Clears a name left over from an earlier connection, so onDisconnected reports null
        // unless a StringPacket arrives.
        this.serverName = null;
        for (ConnectionListener2 listener : this.listeners) {
            listener.onConnected();
        }
    }

    @Override
    public void onInactive() {
        // Listeners run in a later event-loop task, while the field is cleared at once; serverName
        // is read when that task runs.
        this.connection.getChannel().eventLoop().execute(() -> {
            for (ConnectionListener2 listener : this.listeners) {
                listener.onDisconnected(this.serverName);
            }
        });
        this.connection = null;
    }

    @Override
    public void onException(Throwable throwable) {
        for (ConnectionListener2 listener : this.listeners) {
            listener.onException(throwable);
        }
    }

    @Override
    public void handle(StringPacket packet) {
        // Kept only to be passed to onDisconnected.
        this.serverName = packet.getText();
    }

    @Override
    public void handle(EmptyPacket packet) {
        // An EmptyPacket counts as login success: the state switch also retargets the pipeline's
        // encoder and decoder before the keep-alive starts and listeners are told.
        this.connection.setState(ConnectionState.AUTHENTICATED);
        this.startKeepAlive();

        for (ConnectionListener2 listener : this.listeners) {
            listener.onLoginSuccess();
        }
    }

    /**
     * Incoming IntPackets are ignored; the manager only sends them as keep-alives.
     */
    @Override
    public void handle(IntPacket packet) {
    }

    @Override
    public void handle(UuidBytesResponsePacket packet) {
        for (ConnectionListener2 listener : this.listeners) {
            listener.handle(packet);
        }
    }

    @Override
    public void handle(UuidSetResponsePacket packet) {
        for (ConnectionListener2 listener : this.listeners) {
            listener.handle(packet);
        }
    }

    private void startKeepAlive() {
        // Only one task per manager, so a repeated EmptyPacket schedules nothing more; the first
        // ping goes out after 15 seconds, then every 15.
        if (this.keepAliveTask == null) {
            this.keepAliveTask = this.connection.getChannel().eventLoop()
                .scheduleAtFixedRate(
                    new KeepAliveTask(this.connection),
                    keepAliveIntervalSeconds,
                    keepAliveIntervalSeconds,
                    TimeUnit.SECONDS);
        }
    }

    private void stopKeepAlive() {
        if (this.keepAliveTask != null) {
            // false lets a ping already in progress finish.
            this.keepAliveTask.cancel(false);
            this.keepAliveTask = null;
        }
    }

    /**
     * Holds the handler weakly so the scheduled task alone does not keep it reachable; the ping
     * carries the low 32 bits of the current time in milliseconds.
     */
    static class KeepAliveTask implements Runnable {
        private final WeakReference<ConnectionHandler> connectionRef;

        KeepAliveTask(ConnectionHandler connection) {
            this.connectionRef = new WeakReference<>(connection);
        }

        @Override
        public void run() {
            ConnectionHandler connection = this.connectionRef.get();
            if (connection != null) {
                connection.write(new IntPacket((int) System.currentTimeMillis()));
            }
        }
    }
}
