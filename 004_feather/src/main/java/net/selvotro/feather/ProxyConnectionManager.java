package net.selvotro.feather;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Keeps one ProxyConnection per ProxyEntry, all sharing a single event loop group.
 */
class ProxyConnectionManager {

    private final ProxyModule proxyConfig;
    /**
     * Four event loop threads shared by every connection. They are released only in shutdown().
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(4);
    private final CopyOnWriteArrayList<ProxyConnection> connections = new CopyOnWriteArrayList<>();
    private final int index;

    ProxyConnectionManager(ProxyModule proxyConfig, int index) {
        this.proxyConfig = proxyConfig;
        this.index = index;
    }

    /**
     * Shuts down and removes connections whose entry is no longer listed, then opens connections
     * for new entries. Matching uses ProxyEntry equality.
     */
    void syncConnections(Collection<ProxyModule.ProxyEntry> proxies) {
        this.connections.removeIf(proxyConnection -> {
            if (!proxies.contains(proxyConnection.getProxyInfo())) {
                proxyConnection.shutdown();
                return true;
            }
            return false;
        });
        // The existing set is built after the removals, so only surviving entries count as already
        // connected.
        Set<ProxyModule.ProxyEntry> existing = this.connections.stream().map(ProxyConnection::getProxyInfo).collect(Collectors.toSet());
        for (ProxyModule.ProxyEntry proxy : proxies) {
            if (existing.contains(proxy)) continue;
            ProxyConnection connection = new ProxyConnection(index, proxy, this.eventLoopGroup);
            connections.add(connection);
            connection.connectControl();
        }
    }

    void shutdown() {
        try {
            for (ProxyConnection connection : connections) {
                connection.shutdown();
            }
        } finally {
            // The finally block releases the event loop even if a connection's shutdown throws. It
            // blocks until termination.
            this.eventLoopGroup.shutdownGracefully().syncUninterruptibly();
        }
    }

    /**
     * Replaces the list with one fixed entry and starts its control connection.
     */
    void connectToDefault() {
        this.connections.forEach(ProxyConnection::shutdown);
        this.connections.clear();
        ProxyModule.ProxyEntry proxy = new ProxyModule.ProxyEntry("la2.proxy.example:2343", "la2.proxy.example:2344");
        this.connections.add(new ProxyConnection(index, proxy, this.eventLoopGroup));
        this.connections.forEach(ProxyConnection::connectControl);
    }
}
