/*
 * Keeps one proxy connection open for each configured proxy entry, and all of them share a single
 * pool of four daemon Netty threads. syncConnections shuts down connections whose entry is gone
 * and opens new ones for unmatched entries; refresh tears everything down and rebuilds from the
 * module's current list. shutdown closes every connection and then stops the thread pool.
 */
package net.selvotro.feather;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class ProxyManager {

    private final ProxyModule proxyModule;

    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(4, new DefaultThreadFactory("feather-proxy", true));

    /**
     * Copy-on-write list, so iterating here is not disturbed by concurrent adds or removals.
     */
    private final CopyOnWriteArrayList<ProxyConnection> connections = new CopyOnWriteArrayList<>();

    private final int localPort;

    ProxyManager(ProxyModule proxyModule, int localPort) {
        this.proxyModule = proxyModule;
        this.localPort = localPort;
    }

    /**
     * Entries are matched by equals; an entry that already has a connection keeps it untouched.
     */
    void syncConnections(Collection<ProxyModule.ProxyEntry> entries) {
        this.connections.removeIf(connection -> {
            if (!entries.contains(connection.getProxyEntry())) {
                connection.shutdown();
                return true;
            }
            return false;
        });

        Set<ProxyModule.ProxyEntry> existingProxies = this.connections.stream()
                .map(ProxyConnection::getProxyEntry)
                .collect(Collectors.toSet());

        // Each new connection is added to the list before its control connection starts.
        for (ProxyModule.ProxyEntry proxyEntry : entries) {
            if (!existingProxies.contains(proxyEntry)) {
                ProxyConnection connection = new ProxyConnection(this.localPort, proxyEntry, this.eventLoopGroup);
                connections.add(connection);
                connection.connectControl();
            }
        }
    }

    void shutdown() {
        try {
            for (ProxyConnection connection : this.connections) {
                connection.shutdown();
            }
        } finally {
            // In finally so the threads stop even if a connection's shutdown throws; this call
            // blocks until the group has terminated.
            this.eventLoopGroup.shutdownGracefully().syncUninterruptibly();
        }
    }


    /**
     * Unlike syncConnections, this also replaces connections whose entries are unchanged.
     */
    void refresh() {
        for (ProxyConnection connection : this.connections) {
            connection.shutdown();
        }
        this.connections.clear();
        this.syncConnections(this.proxyModule.getProxies());
    }
}
