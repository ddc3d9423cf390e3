/*
 * Keeps a list of ProxyConnector instances in step with a list of proxy endpoints; all connectors
 * use the same local port and share one event loop group. syncConnections reconciles the list
 * against the given endpoints, and connectDefaults replaces everything with one fixed endpoint.
 * shutdown closes every connector and then the event loop group.
 */
package net.selvotro.feather;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class ProxyConnectionManager {
    private final OpenWorldManager config;
    /**
     * Four Netty threads serve all connectors, so adding connectors does not add threads.
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(4);
    private final CopyOnWriteArrayList<ProxyConnector> connections = new CopyOnWriteArrayList<>();
    private final int localPort;

    ProxyConnectionManager(OpenWorldManager config, int localPort) {
        this.config = config;
        this.localPort = localPort;
    }

    void syncConnections(Collection<OpenWorldManager.ProxyInfo> proxyInfos) {
        // Connectors whose endpoint is absent from the new list are shut down and dropped; the
        // match relies on ProxyInfo equality.
        connections.removeIf(connection -> {
            if (!proxyInfos.contains(connection.getProxyInfo())) {
                connection.shutdown();
                return true;
            }
            return false;
        });
        // Endpoints that survived removal; any input endpoint not among them gets a new connector,
        // which starts its control connection immediately.
        Set<OpenWorldManager.ProxyInfo> existing = connections.stream()
                .map(ProxyConnector::getProxyInfo)
                .collect(Collectors.toSet());
        for (OpenWorldManager.ProxyInfo info : proxyInfos) {
            if (!existing.contains(info)) {
                ProxyConnector connector = new ProxyConnector(localPort, info, eventLoopGroup);
                connections.add(connector);
                connector.connectToControl();
            }
        }
    }

    void shutdown() {
        try {
            for (ProxyConnector connector : connections) {
                connector.shutdown();
            }
        } finally {
            // Runs even if a connector's shutdown throws, and blocks until the group has
            // terminated.
            eventLoopGroup.shutdownGracefully().syncUninterruptibly();
        }
    }

    void connectDefaults() {
        // Existing connectors are shut down before the list is cleared, so none keeps running once
        // it is no longer tracked.
        connections.forEach(ProxyConnector::shutdown);
        connections.clear();
        OpenWorldManager.ProxyInfo info = new OpenWorldManager.ProxyInfo("node1.proxy.example:2343", "node1.proxy.example:2344");
        connections.add(new ProxyConnector(localPort, info, eventLoopGroup));
        connections.forEach(ProxyConnector::connectToControl);
    }
}
