package net.selvotro.feather;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Cache implementation with manual eviction only.
 * Entries are never automatically evicted - only removed via remove() or clear().
 */
public class ManualEvictionPolicy<K> implements Cache<K> {

    private final Set<K> keys;

    public ManualEvictionPolicy() {
        this.keys = new HashSet<>();
    }

    @Override
    public void recordAccess(K key) {
        // Accesses are not tracked
    }

    @Override
    public void put(K key, int cost) {
        // Cost is ignored. Putting a key twice has no further effect.
        keys.add(key);
    }

    @Override
    public void remove(K key) {
        keys.remove(key);
    }

    @Override
    public @Nullable K selectVictim() {
        // Manual eviction never selects victims
        return null;
    }

    @Override
    public @Nullable K findVictim(Predicate<K> isGenerating) {
        // Manual eviction never selects victims
        return null;
    }

    @Override
    public List<K> collectVictims(int count, Predicate<K> isGenerating) {
        // Manual eviction never selects victims
        return java.util.Collections.emptyList();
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
    public double getCost(K key) {
        // Always -1, since no cost is kept.
        return -1;
    }

    @Override
    public void clear() {
        keys.clear();
    }

    @Override
    public Cache.EvictionPolicy getPolicy() {
        return Cache.EvictionPolicy.CUSTOM;
    }
}
