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
 * TTL-based cache eviction (LRU-TTL variant).
 *
 * Items expire after a configurable time-to-live period. When selecting victims,
 * the cache prioritizes expired items, but falls back to LRU if no items are expired.
 *
 * Features:
 * - Configurable TTL in milliseconds
 * - Sliding window mode: Access time is updated on recordAccess (resets expiration)
 * - Fixed window mode: Expiration is always from creation time
 * - Falls back to LRU when no entries are expired
 */
public class TtlCache<K> implements Cache<K> {
    // Configuration
    private final long ttlMs;
    private final boolean slidingAccess;

    // State
    private final Map<K, Timestamps> entries;
    private final Set<K> pinned;

    // Stats
    private long evictions = 0;
    private long lookups = 0;
    private long hits = 0;

    /**
     * Create a TTL cache.
     *
     * @param ttlMs Time-to-live in milliseconds
     * @param slidingAccess If true, TTL resets on each access (LRU-TTL). If false, fixed expiration from creation.
     */
    public TtlCache(long ttlMs, boolean slidingAccess) {
        if (ttlMs <= 0) {
            throw new IllegalArgumentException("ttlMs must be positive, got: " + ttlMs);
        }

        this.ttlMs = ttlMs;
        this.slidingAccess = slidingAccess;
        this.entries = new HashMap<>();
        this.pinned = new HashSet<>();
    }

    /**
     * Removes nothing. It counts a lookup, and on a hit in sliding mode it refreshes
     * lastAccessedAt, restarting that entry's TTL.
     */
    @Override
    public void recordAccess(K key) {
        ++lookups;
        Timestamps ts = entries.get(key);
        if (ts != null) {
            ++hits;
            if (slidingAccess) {
                ts.lastAccessedAt = System.currentTimeMillis();
            }
        }
    }

    /**
     * Weight is ignored. Putting an existing key replaces both timestamps, which restarts its
     * expiry even in fixed-window mode.
     */
    @Override
    public void put(K key, int weight) {
        long now = System.currentTimeMillis();
        entries.put(key, new Timestamps(now, now));
    }

    /**
     * Removes the entry and any pin on that key.
     */
    @Override
    public void remove(K key) {
        entries.remove(key);
        pinned.remove(key);
    }

    @Override
    @Nullable
    public K selectVictim() {
        return findVictim(key -> false);
    }

    /**
     * Find victim with predicate. Prioritizes expired items.
     *
     * Strategy:
     * 1. Find ANY expired item (not rejected by predicate)
     * 2. If no expired items, return LRU item (oldest accessed)
     */
    @Override
    @Nullable
    public K findVictim(Predicate<K> shouldReject) {
        // Returns the first expired key in HashMap iteration order, not the most expired one. The
        // victim is counted as an eviction but not removed; callers drop it with remove.
        // Returns null when the map is empty or every key is pinned or rejected.
        long now = System.currentTimeMillis();
        K oldestKey = null;
        long oldestAccess = Long.MAX_VALUE;

        // Single pass: find expired or oldest unpinned item
        for (Map.Entry<K, Timestamps> entry : entries.entrySet()) {
            K key = entry.getKey();

            if (pinned.contains(key) || shouldReject.test(key)) {
                continue;
            }

            Timestamps ts = entry.getValue();
            long lastAccess = slidingAccess ? ts.lastAccessedAt : ts.createdAt;

            // Expired? Return immediately
            if ((now - lastAccess) > ttlMs) {
                ++evictions;
                return key;
            }

            // Track oldest for fallback
            if (lastAccess < oldestAccess) {
                oldestAccess = lastAccess;
                oldestKey = key;
            }
        }

        // No expired items, return LRU fallback
        if (oldestKey != null) {
            ++evictions;
        }
        return oldestKey;
    }

    @Override
    public List<K> collectVictims(int count, Predicate<K> shouldReject) {
        // Expired keys come first, in iteration order, then unexpired keys oldest first. The
        // result can hold fewer than count keys. Nothing is removed.
        if (count <= 0) return Collections.emptyList();

        long now = System.currentTimeMillis();
        // Two buckets: expired and unexpired
        List<K> expiredVictims = new ArrayList<>();
        List<Map.Entry<K, Timestamps>> unexpiredCandidates = new ArrayList<>();

        for (Map.Entry<K, Timestamps> entry : entries.entrySet()) {
            K key = entry.getKey();
            if (pinned.contains(key) || shouldReject.test(key)) continue;
            Timestamps ts = entry.getValue();
            long lastRef = slidingAccess ? ts.lastAccessedAt : ts.createdAt;
            if ((now - lastRef) > ttlMs) {
                expiredVictims.add(key);
                if (expiredVictims.size() >= count) break;  // O(count) for high expiration ratio
            } else{
                unexpiredCandidates.add(entry);
            }
        }

        if (expiredVictims.size() >= count) {
            evictions += count;
            // Returns a subList view of expiredVictims.
            return expiredVictims.subList(0, count);
        }
        unexpiredCandidates.sort(Comparator.comparingLong(
            e -> slidingAccess ? e.getValue().lastAccessedAt : e.getValue().createdAt
        ));
        List<K> expired = new ArrayList<>(expiredVictims);
        for (Map.Entry<K, Timestamps> e : unexpiredCandidates) {
            if (expired.size() >= count) break;
            expired.add(e.getKey());
        }

        evictions += expired.size();
        return expired;
    }


    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    /**
     * Get normalized age: (currentTime - timestamp) / TTL.
     *
     * Values above 1.0 indicate expired items.
     * Higher values are more urgent to evict.
     *
     * @return normalized age [0.0, ∞) or -1 if not found
     */
    @Override
    public double getCost(K key) {
        Timestamps ts = entries.get(key);
        if (ts == null) return -1;

        long now = System.currentTimeMillis();
        long lastRef = slidingAccess ? ts.lastAccessedAt : ts.createdAt;
        long age = now - lastRef;

        return (double) age / ttlMs;
    }

    @Override
    public void clear() {
        entries.clear();
        pinned.clear();
    }

    @Override
    public void resize(long newCapacity) {
        // No-op for TTL cache
    }

    /**
     * Despite the name, this only sets or clears a pin. A pin may exist for a key that has no
     * entry, and it stays until remove or clear.
     */
    @Override
    public void onEntryRemoved(K key, boolean pin) {
        if (pin) {
            pinned.add(key);
        } else {
            pinned.remove(key);
        }
    }

    @Override
    public boolean isPinned(K key) {
        return pinned.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return slidingAccess ? EvictionPolicy.TTL_SLIDING : EvictionPolicy.TTL;
    }

    @Override
    public EvictionStats getStats() {
        // Misses are derived as lookups - hits.
        return new EvictionStats(evictions, lookups, hits, lookups - hits);
    }

    @Override
    public void cleanUp() {
        // Resets the counters only; entries and pins are kept.
        evictions = lookups = hits = 0;
    }

    /**
     * Check number of expired entries (for monitoring).
     * Not part of the Cache interface.
     */
    public int countExpired() {
        long now = System.currentTimeMillis();
        int count = 0;

        for (Timestamps ts : entries.values()) {
            long lastRef = slidingAccess ? ts.lastAccessedAt : ts.createdAt;
            if ((now - lastRef) > ttlMs) {
                count++;
            }
        }

        return count;
    }

    /**
     * createdAt never changes; lastAccessedAt is updated in place by recordAccess in sliding mode.
     */
    static class Timestamps {
        final long createdAt;
        long lastAccessedAt;

        Timestamps(long createdAt, long lastAccessedAt) {
            this.createdAt = createdAt;
            this.lastAccessedAt = lastAccessedAt;
        }
    }
}
