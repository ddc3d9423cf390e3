/*
 * Score-based eviction cache that tracks only keys, costs, hit counts and last access times, not
 * values. Victim search skips pinned keys and caller-filtered keys, then picks the lowest score;
 * collectVictims returns several keys in ascending score order. Pins are a separate set, so a key
 * can be pinned before it is put, and remove and clear drop pins along with entries.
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

/**
 * Cost-aware cache with TTL decay and hit-frequency weighting.
 *
 * <p>Eviction score = {@code hits * cost * decay} where:
 * <ul>
 *   <li>{@code hits} — number of accesses, starting at 1 on insertion</li>
 *   <li>{@code cost} — caller-supplied cost metric</li>
 *   <li>{@code decay} — linear decay from 1.0 (just accessed) to 0.0 (cold for {@code ttlMs})</li>
 * </ul>
 *
 * <p><b>Thread safety:</b> NOT thread-safe. Callers must provide their own
 * synchronization.
 */
public class TtlCostCache<K> implements Cache<K> {

    private final long ttlMs;
    private final Map<K, CacheEntry> entries = new HashMap<>();
    /**
     * Independent of entries: setPinned can add a key that holds no entry, and such a pin lasts
     * until remove, clear or setPinned(false).
     */
    private final Set<K> pinned = new HashSet<>();

    static class CacheEntry {
        int cost;
        /**
         * Starts at 1 so a fresh entry scores cost times decay rather than zero.
         */
        int hits = 1;
        long lastAccessMs;

        CacheEntry(int cost, long lastAccessMs) {
            this.cost = cost;
            this.lastAccessMs = lastAccessMs;
        }
    }

    /**
     * @param ttlMs time-to-live for the decay window, must be positive
     */
    public TtlCostCache(long ttlMs) {
        // A positive TTL keeps the division in score defined.
        if (ttlMs <= 0) {
            throw new IllegalArgumentException("ttlMs must be positive, got: " + ttlMs);
        }
        this.ttlMs = ttlMs;
    }

    @Override
    public void recordAccess(K key) {
        // Recording an access to an absent key does nothing. It never inserts an entry.
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            entry.hits++;
            entry.lastAccessMs = System.currentTimeMillis();
        }
    }

    @Override
    public void put(K key, int cost) {
        // Putting an existing key replaces its entry, resetting hits to 1 and the access time to
        // now.
        entries.put(key, new CacheEntry(cost, System.currentTimeMillis()));
    }

    @Override
    public void remove(K key) {
        entries.remove(key);
        pinned.remove(key);
    }

    @Override
    @Nullable
    public K selectVictim() {
        // The filter never matches, so every unpinned key is a candidate.
        return findVictim(k -> false);
    }

    @Override
    @Nullable
    public K findVictim(Predicate<K> filter) {
        K worst = null;
        double lowest = Double.MAX_VALUE;

        for (Map.Entry<K, CacheEntry> e : entries.entrySet()) {
            K k = e.getKey();
            if (pinned.contains(k)) continue;
            // A key for which the filter returns true is skipped, so the predicate names keys to
            // protect, not keys to pick.
            if (filter.test(k)) continue;

            double score = score(e.getValue());
            // With the strict comparison, the first key met in HashMap iteration wins a tie; with
            // no candidates the result is null.
            if (score < lowest) {
                lowest = score;
                worst = k;
            }
        }

        return worst;
    }

    private double score(CacheEntry entry) {
        long age = System.currentTimeMillis() - entry.lastAccessMs;
        // Decay falls linearly to 0 at ttlMs and stays there: with ttl 1000, age 500, 3 hits and
        // cost 10, the score is 3 * 10 * 0.5 = 15, and any entry idle for 1000 ms or more scores
        // 0.
        double decay = Math.max(0.0, 1.0 - (double) age / this.ttlMs);
        return entry.hits * entry.cost * decay;
    }

    @Override
    public List<K> collectVictims(int count, Predicate<K> exclude) {
        // A count of zero or less yields an empty list without scanning the entries.
        if (count <= 0) return Collections.emptyList();

        List<Map.Entry<K, Double>> scored = new ArrayList<>();
        for (Map.Entry<K, CacheEntry> e : entries.entrySet()) {
            K k = e.getKey();
            if (pinned.contains(k)) continue;
            if (exclude.test(k)) continue;
            scored.add(Map.entry(k, score(e.getValue())));
        }

        // Scores are computed once per entry before sorting, and the stable sort keeps iteration
        // order among equal scores.
        scored.sort(Comparator.comparingDouble(Map.Entry::getValue));

        List<K> result = new ArrayList<>(Math.min(count, scored.size()));
        for (int i = 0; i < Math.min(count, scored.size()); i++) {
            result.add(scored.get(i).getKey());
        }
        return result;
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
    public double getCost(K key) {
        CacheEntry entry = entries.get(key);
        // A present key gives its score negated, so higher-scoring entries give lower values; an
        // absent key gives -1.
        return entry != null ? -score(entry) : -1;
    }

    @Override
    public void clear() {
        entries.clear();
        pinned.clear();
    }

    @Override
    public void setPinned(K key, boolean pinned) {
        // Pinning only touches the pin set, so it neither inserts nor changes an entry.
        if (pinned) {
            this.pinned.add(key);
        } else {
            this.pinned.remove(key);
        }
    }

    @Override
    public boolean isPinned(K key) {
        return pinned.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.COST_AWARE;
    }
}
