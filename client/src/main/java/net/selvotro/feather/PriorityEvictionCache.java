/*
 * Tracks cache keys with integer priorities and picks which keys to evict, preferring the highest
 * priority value. Exempt keys and keys rejected by a caller's predicate are never picked. The
 * eviction methods only select and report keys: entries stay in the map until remove or clear is
 * called, and each selected key is added to evictionCount. recordAccess counts accesses and hits
 * for getStats, and maintain resets those counters without touching the entries.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Priority-based eviction
 */
public class PriorityEvictionCache<K> implements EvictableCache<K> {

    /**
     * Under this policy a larger value makes a key more likely to be evicted, so HIGHEST_PRIORITY
     * marks the first candidate.
     */
    public final static int LOWEST_PRIORITY = 0;
    public final static int LOW_PRIORITY = 100;
    public final static int DEFAULT_PRIORITY = 500;
    public final static int HIGH_PRIORITY = 900;
    public final static int HIGHEST_PRIORITY = 1000;

    private final Map<K, Integer> priorities = new HashMap<>();
    /**
     * This set may hold keys that have no priority entry, because setExempt does not check
     * membership.
     */
    private final Set<K> exemptKeys = new HashSet<>();
    private long evictionCount = 0;
    private long accessCount = 0;
    private long hitCount = 0;

    @Override
    public void recordAccess(K key) {
        // A hit means the key currently has a priority entry; misses are derived later as
        // accessCount minus hitCount.
        accessCount++;
        if (priorities.containsKey(key)) {
            hitCount++;
        }
    }

    /**
     * Every put, including a repeat for an existing key, resets that key's priority to
     * DEFAULT_PRIORITY.
     */
    @Override
    public void putWithPriority(K key, int cost) {
        // Default priority, can be adjusted later
        priorities.put(key, DEFAULT_PRIORITY);
    }

    @Override
    public void remove(K key) {
        priorities.remove(key);
        exemptKeys.remove(key);
    }

    @Override
    public void setPriority(K key, int priority) {
        // Keys that were never put are ignored, so a priority cannot be set before
        // putWithPriority.
        if (priorities.containsKey(key)) {
            priorities.put(key, priority);
        }
    }

    @Override
    @Nullable
    public K evict() {
        // The predicate excludes nothing, so only exemption limits the choice.
        return evictWhere(k -> false);
    }

    @Override
    @Nullable
    public K evictWhere(Predicate<K> shouldExclude) {
        // The entry with the highest numerical value is evicted first
        K lowestKey = null;
        // Starting at Integer.MIN_VALUE lets any higher priority replace it. The strict > keeps
        // the first of equal priorities in HashMap iteration order, which is unspecified, so
        // {a:500, b:900, c:900} yields either b or c.
        int lowestPriority = Integer.MIN_VALUE;

        for (var entry : priorities.entrySet()) {
            K key = entry.getKey();
            // Skip exempt or excluded entries
            if (exemptKeys.contains(key) || shouldExclude.test(key)) {
                continue;
            }

            int priority = entry.getValue();
            if (priority > lowestPriority) {
                lowestPriority = priority;
                lowestKey = key;
            }
        }

        // The counter rises only when a key was found; an empty or fully exempt cache returns
        // null.
        if (lowestKey != null) {
            evictionCount++;
        }

        return lowestKey;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> shouldExclude) {
        // A count of zero or less selects nothing and leaves evictionCount unchanged.
        if (count <= 0) {
            return Collections.emptyList();
        }

        // Create a list of non-exempt entries with their priorities
        List<Map.Entry<K, Integer>> candidates = new ArrayList<>();
        for (var entry : priorities.entrySet()) {
            if (!exemptKeys.contains(entry.getKey()) && !shouldExclude.test(entry.getKey())) {
                candidates.add(entry);
            }
        }

        // Sort by priority (highest to lowest)
        candidates.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        // Take the entries with the highest values
        List<K> result = new ArrayList<>(Math.min(count, candidates.size()));
        // Example: priorities {a:500, b:900, c:100} with a count of 2 give [b, a]; asking for more
        // keys than there are candidates returns all of them.
        for (int i = 0; i < Math.min(count, candidates.size()); i++) {
            result.add(candidates.get(i).getKey());
        }

        // Every returned key counts as an eviction, although none is removed here.
        evictionCount += result.size();
        return result;
    }

    @Override
    public int size() {
        return priorities.size();
    }

    @Override
    public boolean contains(K key) {
        return priorities.containsKey(key);
    }

    @Override
    public double weightOf(K key) {
        Integer priority = priorities.get(key);
        // An absent key reports -1.0, which is below every priority constant.
        return priority != null ? priority : -1.0;
    }

    @Override
    public void clear() {
        // The statistics counters survive clear; only maintain resets them.
        priorities.clear();
        exemptKeys.clear();
    }

    @Override
    public void setExempt(K key, boolean exempt) {
        if (exempt) {
            exemptKeys.add(key);
        } else {
            exemptKeys.remove(key);
        }
    }

    @Override
    public boolean isExempt(K key) {
        return exemptKeys.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.PRIORITY;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(
                evictionCount,
                accessCount,
                hitCount,
                accessCount - hitCount);
    }

    @Override
    public void maintain() {
        // Reset the statistics counters
        evictionCount = 0;
        accessCount = 0;
        hitCount = 0;
    }
}
