/*
 * Manages one proxy's connections on a shared event loop group. It opens a length-framed control
 * channel to the communication host, and, for each player UUID that channel reports, a splice
 * channel to the connection host paired with a fresh connection to the local server on localPort.
 * Connect failures are logged; a failed control connect is retried after a delay, and a failed
 * local connect closes its splice. Both host strings are expected as "host:port".
 */
package net.selvotro.feather;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringEncoder;

import java.util.UUID;

import static net.selvotro.feather.Loggers.LOGGER;

public class ProxyConnector {
    private final OpenWorldManager.ProxyInfo proxyInfo;
    private final EventLoopGroup eventLoopGroup;
    /**
     * Replaced on each control connect attempt and set to null whenever a connect attempt in this
     * class fails.
     */
    ConnectorControlHandler controlHandler = null;
    private volatile boolean shuttingDown = false;
    private final TaskScheduler scheduler;
    private final int localPort;

    public ProxyConnector(
            int localPort,
            OpenWorldManager.ProxyInfo proxyInfo,
            EventLoopGroup eventLoopGroup
    ) {
        this.proxyInfo = proxyInfo;
        this.eventLoopGroup = eventLoopGroup;
        this.localPort = localPort;

        this.scheduler = GuiceServices.ServiceInjectors.getInjector().getInstance(TaskScheduler.class);
    }

    public void connectToControl() {
        // Splitting "h:25566" gives host "h" and port 25566; a string without a colon throws
        // ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException.
        String[] serverInfo = this.proxyInfo.communicationHostname.split(":");
        String host = serverInfo[0];
        int port = Integer.parseInt(serverInfo[1]);

        controlHandler = new ConnectorControlHandler(this);

        Bootstrap bootstrap = createBootstrap()
                .remoteAddress(host, port)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        // Inbound frames carry a 4-byte length that is stripped before
                        // controlHandler sees them, with frames over 1024 bytes rejected;
                        // outbound, a String from the handler is encoded to bytes and then given a
                        // 4-byte length prefix.
                        channel.pipeline().addLast(
                                new LengthFieldBasedFrameDecoder(1024, 0, 4, 0, 4),
                                new LengthFieldPrepender(4),
                                new StringEncoder(),
                                controlHandler,
                                new ChannelErrorHandlers.InboundErrorHandler(),
                                new ChannelErrorHandlers.OutboundErrorHandler()
                        );
                    }
                });

        bootstrap.connect().addListener((ChannelFutureListener) future -> {
            if (!future.isSuccess()) {
                LOGGER.error("Failed to connect to proxy control channel {}", this.proxyInfo.communicationHostname);

                controlHandler = null;

                // Only a failed connect retries here; nothing in this class reconnects after an
                // established control channel closes.
                scheduleReconnect();
            }
        });
    }

    private void scheduleReconnect() {
        // No retry once the event loop group is shutting down, so shutting the group down ends the
        // retry loop.
        if (eventLoopGroup.isShuttingDown()) {
            return;
        }
        int delay = 15;
        LOGGER.info("Reconnecting to {} in {} seconds", this.proxyInfo.communicationHostname, delay);
        // Delays are in units of 20 per second, as the log line implies, so 15 seconds becomes
        // 300.
        scheduler.scheduleDelayed(this::connectToControl, delay * 20L);
    }

    private Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup);
        bootstrap.channel(NioSocketChannel.class);
        // Keepalive is set on every channel built here: control, splice and local alike.
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }

    public void shutdown() {
        this.shuttingDown = true;
    }

    public OpenWorldManager.ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    void connectSplice(UUID uuid) {
        String[] serverInfo = this.proxyInfo.connectionHostname.split(":");
        String host = serverInfo[0];
        int port = Integer.parseInt(serverInfo[1]);

        // Each reported UUID gets its own handler and channel; the handler is the only pipeline
        // entry, so raw bytes pass with no framing.
        ProxySpliceHandler proxySpliceHandler = new ProxySpliceHandler(this, uuid);

        Bootstrap bootstrap = createBootstrap()
                .option(ChannelOption.AUTO_READ, false)
                .remoteAddress(host, port)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        channel.pipeline().addLast(
                                proxySpliceHandler
                        );
                    }
                });

        bootstrap.connect().addListener((ChannelFutureListener) future -> {
            if (!future.isSuccess()) {
                LOGGER.error("Failed to connect to proxy splice {}", this.proxyInfo.connectionHostname);

                controlHandler = null;
            }
        });
    }

    /**
     * Returns the handler at once, before the connection completes; its channel is filled in when
     * the channel registers.
     */
    LocalServerHandler connectLocal(ProxySpliceHandler splice) {
        LocalServerHandler localServerHandler = new LocalServerHandler(
                this,
                splice
        );

        Bootstrap bootstrap = createBootstrap()
                .remoteAddress("localhost", localPort)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        channel.pipeline().addLast(
                                localServerHandler
                        );
                    }
                });

        // The splice channel is read only after the local connection is up; auto-read then stays
        // on, since ProxySpliceHandler asks for no further reads. If that connection fails, the
        // splice is closed instead.
        bootstrap.connect().addListener((ChannelFutureListener) future -> {
            if (!future.isSuccess()) {
                LOGGER.error("Failed to connect to local server");

                controlHandler = null;

                splice.getChannel().close();
            } else {
                splice.getChannel().config().setAutoRead(true);
            }
        });

        return localServerHandler;
    }

    public EventLoopGroup getEventLoopGroup() {
        return eventLoopGroup;
    }
}
