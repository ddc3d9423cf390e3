/*
 * Tracks cache keys with an integer priority and proposes eviction victims in descending priority,
 * skipping pinned keys and keys the caller reports as still generating. put always sets
 * PRIORITY_DEFAULT, onAccess changes the priority of tracked keys only, and pin state is set
 * through onEntryRemoved. Selecting a victim does not drop it; the caller must call remove.
 * Access, hit and eviction counters feed getStats and are reset by cleanUp.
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
 * Eviction policy based on per-entry priority values.
 *
 * Entries with the highest priority value are selected for eviction first.
 * Pinned entries are never selected.
 */
public class PriorityEvictionPolicy<K> implements Cache<K> {

    public static final int PRIORITY_LOWEST = 0;
    public static final int PRIORITY_LOW = 100;
    public static final int PRIORITY_DEFAULT = 500;
    public static final int PRIORITY_HIGH = 900;
    public static final int PRIORITY_HIGHEST = 1000;

    private final Map<K, Integer> priorities;
    private final Set<K> pinned;

    /**
     * These are counters only; cleanUp zeroes them without touching the tracked keys.
     */
    private long evictions = 0;
    private long totalAccesses = 0;
    private long totalHits = 0;

    public PriorityEvictionPolicy() {
        this.priorities = new HashMap<>();
        this.pinned = new HashSet<>();
    }

    @Override
    public void recordAccess(K key) {
        // Track access but priority stays the same
        totalAccesses++;
        // A hit is an access to a key that is currently tracked; getStats derives misses as
        // accesses minus hits.
        if (priorities.containsKey(key)) {
            totalHits++;
        }
    }

    @Override
    public void put(K key, int cost) {
        // The cost is ignored, and putting a key again resets any priority set through onAccess
        // back to the default.
        priorities.put(key, PRIORITY_DEFAULT);
    }

    @Override
    public void remove(K key) {
        priorities.remove(key);
        pinned.remove(key);
    }

    @Override
    public void onAccess(K key, int priority) {
        // Only entries that are already tracked get a new priority
        if (priorities.containsKey(key)) {
            priorities.put(key, priority);
        }
    }

    @Override
    public @Nullable K selectVictim() {
        return findVictim(ignored -> false);
    }

    @Override
    public @Nullable K findVictim(Predicate<K> isGenerating) {
        K victim = null;
        int highestPriority = Integer.MIN_VALUE;

        for (Map.Entry<K, Integer> entry : priorities.entrySet()) {
            K key = entry.getKey();

            if (pinned.contains(key)) {
                continue;
            }
            if (isGenerating.test(key)) {
                continue;
            }

            int priority = entry.getValue();
            // Strict greater-than keeps the first key seen among equal priorities, and HashMap
            // iteration order decides which key that is. With no eligible key the result is null
            // and no eviction is counted.
            if (priority > highestPriority) {
                highestPriority = priority;
                victim = key;
            }
        }

        if (victim != null) {
            // The count goes up on selection. The key stays tracked until remove() is called.
            evictions++;
        }
        return victim;
    }

    @Override
    public List<K> collectVictims(int count, Predicate<K> isGenerating) {
        if (count <= 0) {
            return Collections.emptyList();
        }

        List<Map.Entry<K, Integer>> eligible = new ArrayList<>();
        for (Map.Entry<K, Integer> e : priorities.entrySet()) {
            K key = e.getKey();
            if (pinned.contains(key)) continue;
            if (isGenerating.test(key)) continue;
            eligible.add(e);
        }

        // Sorts highest priority first. For A=100, B=900 pinned, C=500 and count 2, the result is
        // [C, A], and evictions rises by the size of the result.
        eligible.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        List<K> result = new ArrayList<>(Math.min(count, eligible.size()));
        for (int i = 0; i < Math.min(count, eligible.size()); i++) {
            result.add(eligible.get(i).getKey());
        }
        evictions += result.size();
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
    public double getCost(K key) {
        Integer priority = priorities.get(key);
        return priority != null ? priority : -1;
    }

    @Override
    public void clear() {
        priorities.clear();
        pinned.clear();
    }

    @Override
    public void onEntryRemoved(K key, boolean wasPinned) {
        // Sets pin state from the flag for any key, tracked or not; remove and clear drop it.
        if (wasPinned) {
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
    public Cache.EvictionPolicy getPolicy() {
        return Cache.EvictionPolicy.PRIORITY;
    }

    @Override
    public Cache.EvictionStats getStats() {
        long misses = totalAccesses - totalHits;
        return new Cache.EvictionStats(evictions, totalAccesses, totalHits, misses);
    }

    @Override
    public void cleanUp() {
        evictions = 0;
        totalAccesses = 0;
        totalHits = 0;
    }
}
