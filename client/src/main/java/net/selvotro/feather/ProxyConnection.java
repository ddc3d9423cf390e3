package net.selvotro.feather;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringEncoder;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * One proxy: a control link to its communication host, and per announced connection id a splice
 * link to its connection host that is relayed to the local server port.
 */
class ProxyConnection {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ProxyConnection");

    private final int localPort;
    private final ProxyModule.ProxyEntry proxyEntry;
    private final EventLoopGroup eventLoopGroup;
    private final Set<Channel> channels = ConcurrentHashMap.newKeySet();
    private volatile boolean shutdown;

    ProxyConnection(int localPort, ProxyModule.ProxyEntry proxyEntry, EventLoopGroup eventLoopGroup) {
        this.localPort = localPort;
        this.proxyEntry = proxyEntry;
        this.eventLoopGroup = eventLoopGroup;
    }

    ProxyModule.ProxyEntry getProxyEntry() {
        return this.proxyEntry;
    }

    void connectControl() {
        ProxyControlHandler control = new ProxyControlHandler(this);
        // The control link is framed as ProxyConnector frames it: a 4-byte length before each frame both ways, the
        // token written as a string.
        this.connect(this.proxyEntry.communicationHostname, new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast(new LengthFieldBasedFrameDecoder(1024, 0, 4, 0, 4), new LengthFieldPrepender(4), new StringEncoder(), control);
            }
        });
    }

    void connectSplice(UUID connectionId) {
        this.connect(this.proxyEntry.connectionHostname, new ProxyBackendHandler(this, connectionId));
    }

    /**
     * Opens the link to the local server whose reads go to the given splice connection.
     */
    RelayHandler connectLocal(ProxyBackendHandler spliceConnection) {
        RelayHandler relay = new RelayHandler(this, spliceConnection);
        this.connect("127.0.0.1", this.localPort, relay);
        return relay;
    }

    void shutdown() {
        this.shutdown = true;
        for (Channel channel : this.channels) {
            channel.close();
        }
        this.channels.clear();
    }

    /**
     * Connects to "host:port"; an address without a port is logged and skipped.
     */
    private void connect(String hostAndPort, ChannelHandler handler) {
        int colon = hostAndPort == null ? -1 : hostAndPort.lastIndexOf(':');
        if (colon <= 0) {
            LOGGER.warn("Proxy address {} has no port", hostAndPort);
            return;
        }
        try {
            this.connect(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)), handler);
        } catch (NumberFormatException e) {
            LOGGER.warn("Proxy address {} has an invalid port", hostAndPort);
        }
    }

    private void connect(String host, int port, ChannelHandler handler) {
        if (this.shutdown) return;
        ChannelFuture future = new Bootstrap()
                .group(this.eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(handler)
                .connect(host, port);
        Channel channel = future.channel();
        this.channels.add(channel);
        channel.closeFuture().addListener(closed -> this.channels.remove(channel));
        future.addListener(done -> {
            if (!done.isSuccess()) {
                LOGGER.warn("Couldn't connect to {}:{} for proxy {}", host, port, this.proxyEntry.communicationHostname, done.cause());
            }
        });
    }
}
