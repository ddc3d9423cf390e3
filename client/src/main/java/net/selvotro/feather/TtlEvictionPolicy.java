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
 * Time-To-Live (TTL) eviction policy.
 *
 * <p>Entries expire after a configurable {@code ttlMs} duration. On eviction an
 * expired entry is chosen first; if no entries have expired, the oldest entry
 * is evicted instead.
 *
 * <h2>TTL Modes</h2>
 * <ul>
 *   <li>{@code TTL} — expiry measured from creation time (fixed window)</li>
 *   <li>{@code TTL_SLIDING} — expiry measured from last access (sliding window)</li>
 * </ul>
 *
 * @param <K> the key type
 */
public class TtlEvictionPolicy<K> implements EvictableCache<K> {

    private final long ttlMs;
    private final boolean slidingWindow;

    // Track creation + last access time per entry
    private final Map<K, CacheEntry> entries = new HashMap<>();

    // Exempt entries (never evicted)
    private final Set<K> exempt = new HashSet<>();

    // Stats
    private long evictions = 0;
    /**
     * accesses and hits are counted only in recordAccess(). misses are derived as accesses - hits.
     */
    private long accesses = 0;
    private long hits = 0;

    /**
     * Creates a TtlEvictionPolicy.
     *
     * @param ttlMs       time-to-live in milliseconds
     * @param sliding if true, expiry resets on each access (sliding window);
     *                if false, expiry is measured from creation (fixed window)
     */
    public TtlEvictionPolicy(long ttlMs, boolean sliding) {
        // A positive TTL also keeps the division in weightOf defined.
        if (ttlMs <= 0) {
            throw new IllegalArgumentException("ttlMs must be positive, got: " + ttlMs);
        }
        this.ttlMs = ttlMs;
        this.slidingWindow = sliding;
    }

    // ── EvictionPolicy ──────────────────────────────────────────────

    @Override
    public void recordAccess(K key) {
        // Counts the lookup as an access. In sliding mode a known key also gets a refreshed access
        // time. The entry itself is kept.
        accesses++;
        CacheEntry data = entries.get(key);
        if (data != null) {
            hits++;
            if (slidingWindow) {
                data.lastAccessTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void putWithPriority(K key, int priority) {
        // The priority is not used by TTL-based eviction
        long now = System.currentTimeMillis();
        // Re-putting a key replaces its entry and resets both its creation and access times.
        entries.put(key, new CacheEntry(now, now));
    }

    @Override
    public void remove(K key) {
        // Drops both the timing data and any exemption for the key.
        entries.remove(key);
        exempt.remove(key);
    }

    @Nullable
    @Override
    public K evict() {
        // Returns a victim key but keeps it tracked. Only the eviction counter changes.
        return evictWhere(k -> false);
    }

    @Nullable
    @Override
    public K evictWhere(Predicate<K> exclude) {
        long now = System.currentTimeMillis();
        K oldestKey = null;
        long oldestTime = Long.MAX_VALUE;

        for (Map.Entry<K, CacheEntry> entry : entries.entrySet()) {
            K key = entry.getKey();

            if (exempt.contains(key)) continue;
            if (exclude.test(key)) continue;

            CacheEntry data = entry.getValue();
            long relevantTime = slidingWindow ? data.lastAccessTime : data.creationTime;

            // Expiry is strict: an age exactly equal to ttlMs has not expired. The first expired
            // key in HashMap order wins, not the oldest one.
            if (now - relevantTime > ttlMs) {
                // Expired — evict immediately
                evictions++;
                return key;
            }

            if (relevantTime < oldestTime) {
                oldestTime = relevantTime;
                oldestKey = key;
            }
        }

        // No expired entries — evict the oldest by TTL
        if (oldestKey != null) {
            evictions++;
        }
        return oldestKey;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> exclude) {
        if (count <= 0) return Collections.emptyList();

        long now = System.currentTimeMillis();
        List<K> expired = new ArrayList<>();

        // First pass: find expired entries up to count
        List<Map.Entry<K, CacheEntry>> sorted = new ArrayList<>();

        for (Map.Entry<K, CacheEntry> entry : entries.entrySet()) {
            K key = entry.getKey();
            if (exempt.contains(key)) continue;
            if (exclude.test(key)) continue;

            CacheEntry data = entry.getValue();
            long relevantTime = slidingWindow ? data.lastAccessTime : data.creationTime;

            if (now - relevantTime > ttlMs) {
                expired.add(key);
                // Stops scanning once enough expired keys are found. Unexpired entries after that
                // point are never considered.
                if (expired.size() >= count) break;
            } else {
                sorted.add(entry);
            }
        }

        if (expired.size() >= count) {
            evictions += count;
            // The branch above guarantees expired.size() == count here.
            return expired.subList(0, count);
        }

        // Not enough expired — sort remaining by age, fill with oldest
        sorted.sort(Comparator.comparingLong(e -> slidingWindow ?
                e.getValue().lastAccessTime : e.getValue().creationTime));

        // Expired keys come first, then unexpired ones from oldest to newest. Fewer than count are
        // returned when candidates run out.
        List<K> victims = new ArrayList<>(expired);
        for (Map.Entry<K, CacheEntry> entry : sorted) {
            if (victims.size() >= count) break;
            victims.add(entry.getKey());
        }

        evictions += victims.size();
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
        CacheEntry data = entries.get(key);
        // -1 marks an untracked key.
        if (data == null) return -1;

        long now = System.currentTimeMillis();
        long relevantTime = slidingWindow ? data.lastAccessTime : data.creationTime;
        long age = now - relevantTime;

        // Weight = age / ttl. 0 = just created/accessed, 1 = about to expire, >1 = expired
        return (double) age / ttlMs;
    }

    @Override
    public void clear() {
        entries.clear();
        exempt.clear();
    }

    @Override
    public void advanceTime(long currentTimeMs) {
        // TTL uses wall-clock time internally — no-op
    }

    @Override
    public void setExempt(K key, boolean exempt) {
        if (exempt) {
            this.exempt.add(key);
        } else {
            this.exempt.remove(key);
        }
    }

    @Override
    public boolean isExempt(K key) {
        return exempt.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return slidingWindow ? EvictionPolicy.TTL_SLIDING : EvictionPolicy.TTL;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(evictions, accesses, hits, accesses - hits);
    }

    @Override
    public void maintain() {
        // Resets the statistics only. Tracked entries and exemptions stay.
        evictions = 0;
        accesses = 0;
        hits = 0;
    }

    // ── Internal ────────────────────────────────────────────────────

    /**
     * Counts how many entries have expired past the TTL.
     */
    public int countExpired() {
        long now = System.currentTimeMillis();
        int count = 0;
        for (CacheEntry data : entries.values()) {
            long relevantTime = slidingWindow ? data.lastAccessTime : data.creationTime;
            // Exempt entries are counted here too.
            if (now - relevantTime > ttlMs) count++;
        }
        return count;
    }

    // ── Entry Data ──────────────────────────────────────────────────

    static class CacheEntry {
        final long creationTime;
        long lastAccessTime;

        CacheEntry(long creationTime, long lastAccessTime) {
            this.creationTime = creationTime;
            this.lastAccessTime = lastAccessTime;
        }
    }
}
