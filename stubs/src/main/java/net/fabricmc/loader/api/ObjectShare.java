// Stand-in for the Fabric loader's net.fabricmc.loader.api.ObjectShare: objects that mods share by key.
package net.fabricmc.loader.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ObjectShare {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return this.values.get(key);
    }

    /** Returns the value the key held before, or null. */
    public Object put(String key, Object value) {
        return this.values.put(key, value);
    }
}
