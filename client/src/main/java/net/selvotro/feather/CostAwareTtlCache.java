/*
 * Tracks a cost, a hit count and a last-access time for each key, and picks eviction victims by a
 * score that weighs use and cost against age. putWithPriority creates or replaces an entry, and
 * recordAccess updates only keys that are already present. Eviction methods only choose keys and
 * never delete them, so callers must call remove themselves. Exempt keys live in a separate set
 * that every eviction query skips and that remove and clear also empty.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class CostAwareTtlCache<K> implements EvictableCache<K> {
    private final long ttlMs;
    private final Map<K, Entry> entries = new HashMap<>();
    private final Set<K> exemptKeys = new HashSet<>();

    public CostAwareTtlCache(long ttlMs) {
        if (ttlMs <= 0) throw new IllegalArgumentException("ttlMs must be positive, got: " + ttlMs);
        this.ttlMs = ttlMs;
    }

    @Override
    public void recordAccess(K key) {
        Entry data = entries.get(key);
        if (data != null) {
            data.hits++;
            data.lastAccessTime = System.currentTimeMillis();
        }
    }

    @Override
    public void putWithPriority(K key, int cost) {
        // Replacing an existing key resets its hits to one and its access time to now, but any
        // exempt flag on it stays.
        entries.put(key, new Entry(cost, System.currentTimeMillis()));
    }

    @Override
    public void remove(K key) {
        entries.remove(key);
        exemptKeys.remove(key);
    }

    @Nullable
    @Override
    public K evict() {
        return evictWhere(k -> false);
    }

    @Nullable
    @Override
    public K evictWhere(Predicate<K> exclude) {
        K bestVictim = null;
        // If every entry is exempt or excluded, no candidate is found and null is returned; on
        // equal scores the first key in map iteration order wins, because the comparison is
        // strict.
        double lowestScore = Double.MAX_VALUE;

        for (Map.Entry<K, Entry> entry : entries.entrySet()) {
            K key = entry.getKey();
            if (exemptKeys.contains(key) || exclude.test(key)) continue;

            double score = score(entry.getValue());
            if (score < lowestScore) {
                lowestScore = score;
                bestVictim = key;
            }
        }

        return bestVictim;
    }

    // Hits times cost, scaled down linearly with age until the TTL is reached; lower scores are evicted first.
    private double score(Entry data) {
        long now = System.currentTimeMillis();
        long age = now - data.lastAccessTime;
        // With a TTL of 1000 ms and an age of 250 ms the factor is 0.75; at 1000 ms or more it is
        // clamped to 0, so all expired entries tie at zero.
        double ageFactor = Math.max(0, 1.0 - (double) age / ttlMs);

        return (data.hits * data.cost) * ageFactor;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> exclude) {
        if (count <= 0) return Collections.emptyList();

        List<Map.Entry<K, Double>> scored = new ArrayList<>();
        for (Map.Entry<K, Entry> entry : entries.entrySet()) {
            K key = entry.getKey();
            if (exemptKeys.contains(key) || exclude.test(key)) continue;
            scored.add(Map.entry(key, score(entry.getValue())));
        }

        // Ascending order puts the cheapest victims first.
        scored.sort(Comparator.comparingDouble(Map.Entry::getValue));

        List<K> victims = new ArrayList<>(Math.min(count, scored.size()));
        for (int i = 0; i < Math.min(count, scored.size()); i++) {
            victims.add(scored.get(i).getKey());
        }
        return victims;
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    public double weightOf(K key) {
        Entry data = entries.get(key);
        // Present keys get the negated score, so a key that is more worth keeping gets a lower
        // weight; absent keys return -1.
        return data != null ? -score(data) : -1;
    }

    @Override
    public void clear() {
        entries.clear();
        exemptKeys.clear();
    }

    @Override
    public void setExempt(K key, boolean exempt) {
        // A key can be marked exempt before it is ever put.
        if (exempt) exemptKeys.add(key);
        else exemptKeys.remove(key);
    }

    @Override
    public boolean isExempt(K key) {
        return exemptKeys.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.COST_AWARE;
    }

    static class Entry {
        int cost;
        /**
         * Starting at one makes a fresh entry score equal to its cost.
         */
        int hits = 1;
        long lastAccessTime;

        Entry(int cost, long time) {
            this.cost = cost;
            this.lastAccessTime = time;
        }
    }
}
