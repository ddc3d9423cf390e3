/*
 * Defines a key-only eviction cache in which implementations track keys and pick victims, while
 * the defaults build count- and byte-targeted eviction on top of evictWhere and size. The time,
 * priority, exemption and maintenance hooks do nothing unless an implementation overrides them,
 * and stats default to the all-zero EMPTY.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import org.jetbrains.annotations.Nullable;

public interface EvictableCache<K> {

    void recordAccess(K key);

    void putWithPriority(K key, int priority);

    void remove(K key);

    @Nullable K evict();

    @Nullable K evictWhere(Predicate<K> preservePredicate);

    List<K> evictCount(int count, Predicate<K> preservePredicate);

    default List<K> evictCountUnrestricted(int count) {
        // A predicate that is always false preserves no key.
        return evictCount(count, k -> false);
    }

    /**
     * Repeatedly asks evictWhere for a victim, skipping preserved keys and those already chosen,
     * until the estimated freed bytes reach the target, a null comes back, or size() attempts are
     * used up; the last key can overshoot, e.g. a target of 100 with 40-byte keys frees 120 across
     * three keys.
     */
    default List<K> evictBytes(long bytesToFree, ToLongFunction<K> memoryEstimator, Predicate<K> preservePredicate) {
        if (bytesToFree <= 0) {
            return Collections.emptyList();
        }

        long freed = 0;
        Set<K> evicting = new HashSet<>();
        List<K> evicted = new ArrayList<>();
        // Captured once before the loop, so the cap stays fixed even if evictions shrink size().
        int maxIterations = size();
        int iterations = 0;

        while (freed < bytesToFree && iterations++ < maxIterations) {
            // The evicting set keeps a key from being returned twice even if evictWhere does not
            // remove it.
            K evictedKey = evictWhere(k -> preservePredicate.test(k) || evicting.contains(k));
            if (evictedKey == null) {
                break;
            }
            evicted.add(evictedKey);
            evicting.add(evictedKey);
            freed += memoryEstimator.applyAsLong(evictedKey);
        }

        return evicted;
    }

    default List<K> evictBytesUnrestricted(long bytesToFree, ToLongFunction<K> memoryEstimator) {
        return evictBytes(bytesToFree, memoryEstimator, k -> false);
    }

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    boolean contains(K key);

    double weightOf(K key);

    void clear();

    /**
     * The default ignores elapsed time; only implementations that override it react.
     */
    default void advanceTime(long timeDeltaMillis) {
    }

    default void setPriority(K key, int priority) {
    }

    default void setExempt(K key, boolean exempt) {
    }

    default boolean isExempt(K key) {
        return false;
    }

    EvictionPolicy getPolicy();

    default EvictionStats getStats() {
        return EvictionStats.EMPTY;
    }

    default void maintain() {
    }

    @FunctionalInterface
    interface EvictionListener<K> {
        void onRemoval(K key, RemovalReason reason);
    }

    enum EvictionPolicy {
        LRU,
        LFU,
        TTL,
        TTL_SLIDING,
        PRIORITY,
        HYBRID_TTL_LRU,
        HYBRID_SLRU,
        COST_AWARE,
        CUSTOM
    }

    enum RemovalReason {
        CAPACITY,
        EXPIRED,
        LOW_PRIORITY,
        LOW_FREQUENCY,
        NOT_RECENT,
        MEMORY_PRESSURE,
        MANUAL
    }

    final class EvictionStats {
        public static final EvictionStats EMPTY = new EvictionStats(0, 0, 0, 0);

        private final long evictions;
        private final long accesses;
        private final long hits;
        private final long misses;

        public EvictionStats(long evictions, long accesses, long hits, long misses) {
            this.evictions = evictions;
            this.accesses = accesses;
            this.hits = hits;
            this.misses = misses;
        }

        public double hitRate() {
            // With no accesses the rate is 0.0 rather than NaN; e.g. 3 hits in 4 accesses gives
            // 0.75, which toString shows as 75.00%.
            return accesses == 0 ? 0.0 : (double) hits / (double) accesses;
        }

        public double missRate() {
            return accesses == 0 ? 0.0 : (double) misses / (double) accesses;
        }

        @Override
        public String toString() {
            return String.format("EvictionStats{evictions=%d, accesses=%d, hitRate=%.2f%%}",
                evictions, accesses, hitRate() * 100);
        }

        public long getEvictions() { return evictions; }
        public long getAccesses() { return accesses; }
        public long getHits() { return hits; }
        public long getMisses() { return misses; }
    }
}
