/*
 * Process-wide singleton that wraps an EndpointRegistry. register builds a Route from the method,
 * path and handler and stores it under the method, and lookups ask the registry for matches.
 */
package net.selvotro.feather;

import java.util.List;

public class EndpointRegistry2 {
    private static final EndpointRegistry2 INSTANCE = new EndpointRegistry2();

    private final EndpointRegistry endpoints;

    private EndpointRegistry2() {
        this.endpoints = new EndpointRegistry();
    }

    public static EndpointRegistry2 getInstance() {
        return INSTANCE;
    }

    public void register(
            HttpMethod2 handlerType,
            String path,
            EventHandler handler
    ) {
        var endpoint = new Route(handlerType, path, handler);
        this.endpoints.register(handlerType, endpoint);
    }

    public List<Route> findAll(HttpMethod2 handlerType, String path) {
        return this.endpoints.matchEndpoints(handlerType, path);
    }

    public Route findFirst(HttpMethod2 handlerType, String path) {
        // Returns the first match in the registry's order, or null when no route matches.
        return this.endpoints.matchEndpoints(handlerType, path).stream().findFirst().orElse(null);
    }
}
