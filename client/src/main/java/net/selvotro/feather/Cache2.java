/*
 * Tracks membership in a plain set of keys with no order or weight. putWithPriority adds a key and
 * discards the priority, remove and clear drop keys, and size and contains read the set.
 * recordAccess does nothing, the evict methods return null or an empty list without touching the
 * set, weightOf returns -1.0 for any key, and getPolicy reports CUSTOM.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class Cache2<K> implements EvictableCache<K> {
    private final Set<K> keys = new HashSet<>();

    @Override
    public void recordAccess(K key) {

    }

    @Override
    public void putWithPriority(K key, int priority) {
        // Adding a key that is already present leaves size unchanged, because the set holds each
        // key once.
        keys.add(key);
    }

    @Override
    public void remove(K key) {
        keys.remove(key);
    }

    @Override
    @Nullable
    public K evict() {
        return null;
    }

    @Override
    @Nullable
    public K evictWhere(Predicate<K> isLocked) {
        return null;
    }

    @Override
    public List<K> evictCount(int i, Predicate<K> predicate) {
        return Collections.emptyList();
    }

    @Override
    public int size() {
        return keys.size();
    }

    @Override
    public boolean contains(K key) {
        return keys.contains(key);
    }

    @Override
    public double weightOf(K key) {
        return -1.0;
    }

    @Override
    public void clear() {
        keys.clear();
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.CUSTOM;
    }
}
