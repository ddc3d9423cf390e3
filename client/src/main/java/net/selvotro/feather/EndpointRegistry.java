/*
 * Keeps routes per HTTP method and returns, in registration order, every route of a method whose
 * matches accepts the path; several may match at once.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.stream.Collectors;

public class EndpointRegistry {

    private final EnumMap<HttpMethod2, List<Route>> endpoints;

    public EndpointRegistry() {
        this.endpoints = new EnumMap<>(HttpMethod2.class);

        // Initialize empty lists for each HTTP method
        for (HttpMethod2 type : HttpMethod2.values()) {
            // Every method gets a list up front, so register and matchEndpoints always find one.
            this.endpoints.put(type, new ArrayList<>());
        }
    }

    public void register(HttpMethod2 type, Route endpoint) {
        this.endpoints.get(type).add(endpoint);
    }

    public List<Route> matchEndpoints(HttpMethod2 type, String requestPath) {
        return this.endpoints.get(type)
                .stream()
                .filter(endpoint -> endpoint.matches(requestPath))
                .collect(Collectors.toList());
    }
}
