/*
 * Groups ResourceRule entries by HttpMethod. For a given method and URL, it returns every rule of
 * that method whose matches accepts the URL, in registration order.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.stream.Collectors;

public class TypedRegistry {

    private final EnumMap<HttpMethod, List<ResourceRule>> entriesByType = new EnumMap<>(HttpMethod.class);

    /**
     * Filling in one list for each enum constant means register and find never get a null list for
     * any non-null method.
     */
    public TypedRegistry() {
        for (HttpMethod method : HttpMethod.values()) {
            this.entriesByType.put(method, new ArrayList<>());
        }
    }

    public void register(HttpMethod method, ResourceRule rule) {
        this.entriesByType.get(method).add(rule);
    }

    public List<ResourceRule> find(HttpMethod method, String url) {
        return this.entriesByType.get(method).stream()
                .filter(e -> e.matches(url)).collect(Collectors.toList());
    }

}
