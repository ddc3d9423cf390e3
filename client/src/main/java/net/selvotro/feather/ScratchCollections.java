/*
 * Hands out reusable collections keyed by a string id: each borrow returns the same instance for
 * that id, emptied, so repeated work can reuse it without allocating. Each of the four kinds keeps
 * its own lazily created id map, so one id may name a list, a set, a map and an int map at once.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScratchCollections {
    @SuppressWarnings("rawtypes")
    private final Lazy<Map<String, List<?>>> listCache = Lazy.of(Object2ObjectArrayMap::new);

    @SuppressWarnings("rawtypes")
    private final Lazy<Map<String, Set<?>>> setCache = Lazy.of(Object2ObjectArrayMap::new);

    @SuppressWarnings("rawtypes")
    private final Lazy<Map<String, Map<?, ?>>> mapCache = Lazy.of(Object2ObjectArrayMap::new);

    @SuppressWarnings("rawtypes")
    private final Lazy<Map<String, Int2ObjectMap<?>>> intMapCache = Lazy.of(Object2ObjectArrayMap::new);

    /**
     * Clearing on borrow means a second borrow of the same id empties a list an earlier caller may
     * still hold; the cast is unchecked, so borrowing an id as List<String> and then List<Integer>
     * yields the one shared list.
     */
    public <T> List<T> borrowList(String id) {
        @SuppressWarnings("unchecked")
        List<T> result = (List<T>) this.listCache.get().computeIfAbsent(id, k -> new ArrayList<>());
        result.clear();
        return result;
    }

    public <T> Set<T> borrowSet(String id) {
        @SuppressWarnings("unchecked")
        Set<T> result = (Set<T>) this.setCache.get().computeIfAbsent(id, k -> new HashSet<>());
        result.clear();
        return result;
    }

    public <K, V> Map<K, V> borrowMap(String id) {
        @SuppressWarnings("unchecked")
        Map<K, V> result = (Map<K, V>) this.mapCache.get().computeIfAbsent(id, k -> new Object2ObjectArrayMap<>());
        result.clear();
        return result;
    }

    public <V> Int2ObjectMap<V> borrowIntMap(String id) {
        @SuppressWarnings("unchecked")
        Int2ObjectMap<V> result = (Int2ObjectMap<V>) this.intMapCache.get().computeIfAbsent(id, k -> new Int2ObjectArrayMap<>());
        result.clear();
        return result;
    }
}
