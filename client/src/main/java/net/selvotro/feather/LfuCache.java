/*
 * Tracks how often each key is accessed and picks least-frequently-used keys as eviction
 * candidates, without holding any values. entries maps each key to its Entry, and buckets groups
 * those same Entry objects by their current frequency, so every change to a frequency must move
 * the Entry between buckets to keep both maps in step. recordAccess raises a known key by one,
 * putWithPriority resets a key to frequency 1, and advanceTime periodically halves every
 * frequency. The evict methods walk buckets from the lowest frequency upward and skip pinned keys
 * and caller exclusions, returning keys without removing their entries.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Entries sit in one bucket per frequency. Buckets keep insertion order, so the oldest entry at
 * the lowest frequency is chosen first. Entry has no equals, so bucket membership uses object
 * identity.
 */
public class LfuCache<K> implements EvictableCache<K> {

    private final long decayIntervalMs;
    /**
     * The Entry objects here are the same instances held in buckets, so replacing one must also
     * drop the old instance from its bucket.
     */
    private final Map<K, Entry<K>> entries = new HashMap<>();
    private final Map<Integer, FrequencyBucket<K>> buckets = new HashMap<>();

    /**
     * Keys here are never returned by any evict method, and a key can be pinned before it is ever
     * put.
     */
    private final Set<K> pinned = new HashSet<>();

    private int minFrequency = 0;
    private long lastDecayTime = System.currentTimeMillis();

    /**
     * Counters reported by getStats; maintain zeroes them, while clear leaves them as they are.
     */
    private long evictions = 0;
    private long requests = 0;
    private long hits = 0;

    private static final int MAX_FREQUENCY = Integer.MAX_VALUE - 1000;

    /**
     * @param decayIntervalMs how often to halve all frequencies.
     *                        Set to 0 to disable decay.
     */
    public LfuCache(long decayIntervalMs) {
        if (decayIntervalMs < 0) {
            throw new IllegalArgumentException("decayIntervalMs must be non-negative, got: " + decayIntervalMs);
        }
        this.decayIntervalMs = decayIntervalMs;
    }

    @Override
    public void recordAccess(K key) {
        requests++;
        Entry<K> data = entries.get(key);
        // An absent key still counts as a request, and so as a miss, but it is not added to the
        // cache.
        if (data != null) {
            hits++;
            promote(data);
        }
    }

    @Override
    public void putWithPriority(K key, int cost) {
        // The cost argument is not used; re-putting an existing key restarts it at frequency 1,
        // e.g. a key at frequency 5 moves to the bucket for 1.
        Entry<K> data = new Entry<>(key, 1);
        Entry<K> old = entries.put(key, data);
        // Buckets match entries by identity, so without this the replaced Entry would stay in its
        // bucket as a stale eviction candidate.
        if (old != null) {
            removeFromBucket(old);
        }
        addToBucket(data, 1);
        minFrequency = 1;
    }

    @Override
    public void remove(K key) {
        Entry<K> data = entries.remove(key);
        if (data != null) {
            removeFromBucket(data);
        }
        // Removing a key also unpins it, so a later put of the same key starts unpinned.
        pinned.remove(key);
    }

    private void promote(Entry<K> data) {
        int oldFreq = data.frequency;

        // Must run before the increment, because removeFromBucket finds the bucket by
        // data.frequency.
        removeFromBucket(data);

        // The cap keeps the increment from ever overflowing int.
        if (data.frequency < MAX_FREQUENCY) {
            data.frequency++;
        }

        addToBucket(data, data.frequency);

        FrequencyBucket<K> oldBucket = buckets.get(oldFreq);
        if (oldBucket != null && oldBucket.isEmpty()) {
            buckets.remove(oldFreq);
            if (minFrequency == oldFreq) {
                minFrequency = data.frequency;
            }
        }
    }

    private void addToBucket(Entry<K> data, int frequency) {
        // computeIfAbsent passes the frequency to the FrequencyBucket constructor, creating a
        // bucket the first time that frequency is used.
        FrequencyBucket<K> bucket = buckets.computeIfAbsent(frequency, FrequencyBucket::new);
        bucket.add(data);
    }

    private void removeFromBucket(Entry<K> data) {
        // The bucket is found by the entry's current frequency, so a caller that changes the
        // frequency must call this first.
        FrequencyBucket<K> bucket = buckets.get(data.frequency);
        if (bucket != null) {
            bucket.remove(data);
            if (bucket.isEmpty()) {
                buckets.remove(data.frequency);
            }
        }
    }

    @Override
    @Nullable
    public K evict() {
        // Nothing is excluded here, so only pinned keys are skipped.
        return evictWhere(k -> false);
    }

    @Override
    @Nullable
    public K evictWhere(Predicate<K> exclude) {
        // buckets is a HashMap with no key order, so its keys are copied into a TreeSet to visit
        // frequencies from lowest to highest; within a bucket the earliest added entry comes
        // first.
        for (int freq : new TreeSet<>(buckets.keySet())) {
            FrequencyBucket<K> bucket = buckets.get(freq);
            if (bucket == null || bucket.isEmpty()) continue;

            for (Entry<K> data : bucket.getEntries()) {
                if (!pinned.contains(data.key) && !exclude.test(data.key)) {
                    evictions++;
                    // The entry stays in entries and in its bucket; only the eviction counter
                    // changes.
                    return data.key;
                }
            }
        }
        // Reached when the cache is empty or every key is pinned or excluded.
        return null;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> exclude) {
        if (count <= 0) return Collections.emptyList();
        // Victims come in lowest-frequency order, e.g. count 2 with unpinned keys at frequencies
        // 1, 1 and 4 returns the two keys at frequency 1; none of them is removed.
        List<K> victims = new ArrayList<>(count);
        for (int freq : new TreeSet<>(buckets.keySet())) {
            if (victims.size() >= count) break;
            FrequencyBucket<K> bucket = buckets.get(freq);
            if (bucket == null) continue;
            for (Entry<K> data : bucket.getEntries()) {
                if (victims.size() >= count) break;
                if (!pinned.contains(data.key) && !exclude.test(data.key)) {
                    victims.add(data.key);
                }
            }
        }
        // Counts only the keys actually returned, which can be fewer than count.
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
        Entry<K> data = entries.get(key);
        // Lower frequency gives higher weight, e.g. frequency 4 gives 0.25. Returns -1 for an
        // unknown key.
        return data != null ? 1.0 / data.frequency : -1;
    }

    @Override
    public void clear() {
        entries.clear();
        buckets.clear();
        pinned.clear();
        minFrequency = 0;
    }

    @Override
    public void advanceTime(long currentTimeMs) {
        // Decay needs strictly more than the interval. Example: with interval 1000 and the last
        // decay at 0, time 1000 does nothing and 1001 halves.
        if (decayIntervalMs > 0 && currentTimeMs - lastDecayTime > decayIntervalMs) {
            halveFrequencies();
            // The timestamp comes from the caller, not the system clock, so the next decay is
            // measured against the caller's time.
            lastDecayTime = currentTimeMs;
        }
    }

    /**
     * Buckets are rebuilt from scratch. Integer halving has a floor of 1, e.g. 5 becomes 2 and 1
     * stays 1.
     */
    private void halveFrequencies() {
        // Clearing first lets entries whose halved frequencies coincide share one new bucket, e.g.
        // 4 and 5 both become 2; their order in it then follows the HashMap iteration of entries,
        // not the order they were added.
        buckets.clear();
        for (Entry<K> data : entries.values()) {
            data.frequency = Math.max(1, data.frequency / 2);
            addToBucket(data, data.frequency);
        }
        minFrequency = 1;
    }

    @Override
    public void setExempt(K key, boolean exempt) {
        if (exempt) {
            pinned.add(key);
        } else {
            pinned.remove(key);
        }
    }

    @Override
    public boolean isExempt(K key) {
        return pinned.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.LFU;
    }

    @Override
    public EvictionStats getStats() {
        // Misses are derived as requests minus hits, e.g. 10 requests with 7 hits give 3 misses.
        return new EvictionStats(evictions, requests, hits, requests - hits);
    }

    @Override
    public void maintain() {
        evictions = 0;
        requests = 0;
        hits = 0;
    }

    //bookkeeping

    static class Entry<K> {

        final K key;
        int frequency;

        Entry(K key, int frequency) {
            this.key = key;
            this.frequency = frequency;
        }
    }

    static class FrequencyBucket<K> {

        final int frequency;
        final LinkedHashSet<Entry<K>> entries = new LinkedHashSet<>();

        FrequencyBucket(int frequency) {
            this.frequency = frequency;
        }

        void add(Entry<K> data) {
            entries.add(data);
        }

        void remove(Entry<K> data) {
            entries.remove(data);
        }

        boolean isEmpty() {
            return entries.isEmpty();
        }

        Iterable<Entry<K>> getEntries() {
            return entries;
        }
    }
}
