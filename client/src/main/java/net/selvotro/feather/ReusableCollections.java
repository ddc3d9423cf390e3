/*
 * Hands out one reusable list, set, map or int-keyed map per string key, emptied on every request,
 * so callers can use scratch collections without allocating new ones. The first request for a key
 * creates the collection and stores it, and later requests with that key return the same instance
 * cleared. A returned collection must therefore not be in use when another request with the same
 * key is made.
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

public class ReusableCollections {

    /**
     * Object2ObjectArrayMap keeps its keys in an array and finds them by linear scan, which suits
     * a small number of keys.
     */
    private final Lazy<Map<String, List<?>>> listCache = Lazy.of(Object2ObjectArrayMap::new);
    private final Lazy<Map<String, Set<?>>> setCache = Lazy.of(Object2ObjectArrayMap::new);
    private final Lazy<Map<String, Map<?, ?>>> mapCache = Lazy.of(Object2ObjectArrayMap::new);
    private final Lazy<Map<String, Int2ObjectMap<?>>> intMapCache = Lazy.of(Object2ObjectArrayMap::new);

    @SuppressWarnings("unchecked")
    public <T> List<T> obtainList(final String contextKey) {
        // The cast through Object drops the stored wildcard type. T is not checked, so one key
        // returns the same list whatever element type each caller names.
        final List<T> list = (List<T>) (Object) listCache.get().computeIfAbsent(contextKey, (k) -> new ArrayList<>());
        // Clearing on each request means contents from an earlier use never reach the new caller.
        list.clear();
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T> Set<T> obtainSet(final String contextKey) {
        final Set<T> set = (Set<T>) (Object) setCache.get().computeIfAbsent(contextKey, (k) -> new HashSet<>());
        set.clear();
        return set;
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> obtainMap(final String contextKey) {
        final Map<K, V> map = (Map<K, V>) (Object) mapCache.get().computeIfAbsent(contextKey, (k) -> new Object2ObjectArrayMap<>());
        map.clear();
        return map;
    }

    @SuppressWarnings("unchecked")
    public <V> Int2ObjectMap<V> obtainIntMap(final String contentKey) {
        final Int2ObjectMap<V> int2ObjectMap = (Int2ObjectMap<V>) (Object) intMapCache.get().computeIfAbsent(contentKey, (k) -> new Int2ObjectArrayMap<>());
        int2ObjectMap.clear();
        return int2ObjectMap;
    }

}
