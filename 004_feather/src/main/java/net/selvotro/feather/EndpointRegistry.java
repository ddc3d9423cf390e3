/*
 * Process-wide singleton that keeps routes in a RouteTable under their HTTP method. It resolves a
 * method and path to the routes that match.
 */
package net.selvotro.feather;

import java.util.List;

/**
 * Registry for API endpoints.
 */
public class EndpointRegistry {
    private static final EndpointRegistry INSTANCE = new EndpointRegistry();
    private final RouteTable endpoints = new RouteTable();

    private EndpointRegistry() {

    }

    public static EndpointRegistry getInstance() {
        return INSTANCE;
    }

    public void register(HttpMethod method, String path, PacketHandler handler) {
        Route endpoint = new Route(method, path, handler);
        endpoints.add(method, endpoint);
    }

    public List<Route> getRoutes(HttpMethod method, String path) {
        return endpoints.match(method, path);
    }

    public Route findRoute(HttpMethod method, String path) {
        // Takes the first match, or returns null when nothing matches; FeatherUiResourceHandler
        // turns null into a 404 reply.
        return endpoints.match(method, path).stream().findFirst().orElse(null);
    }

}
