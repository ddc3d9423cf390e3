package net.selvotro.feather;

import java.util.List;
import java.util.function.Predicate;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

/**
 * Generic interface for cache eviction algorithms. Defines the operations supported by eviction policies (LRU, LFU,
 * TTL, etc.).
 *
 * @param <K> key type
 */
public interface Cache<K> {

  /**
   * Mark an entry as recently used (rather than inserting a new one). This is semantically equivalent to a hit in most
   * cache implementations.
   *
   * @param key entry key
   */
  void recordAccess(K key);

  /**
   * Notify the cache that a new entry was inserted or re-inserted and that it should be considered for eviction
   * according to the cache's policy.
   *
   * @param key entry key
   * @param size entry size
   */
  void put(K key, int size);

  /**
   * Explicitly remove an entry regardless of its eviction policy state. Implementations should remove the entry
   * and perform any necessary bookkeeping.
   *
   * @param key key to remove
   */
  void remove(K key);

  /**
   * Select one victim key for eviction according to the policy. Returns {@code null} if there is no candidate.
   *
   * @return victim key or {@code null}
   */
  @Nullable K selectVictim();

  /**
   * Select one victim key, skipping keys for which the filter is true.
   *
   * @param filter predicate that when true excludes the key from selection
   * @return victim key or {@code null}
   */
  @Nullable K findVictim(Predicate<K> filter);

  /**
   * Collect up to {@code maxCount} victims according to the policy, excluding any matching {@code filter}.
   *
   * @param maxCount maximum number of victims to return
   * @param filter non-null predicate that when true excludes the key from victim selection
   * @return list of victim keys (may be empty)
   */
  List<K> collectVictims(int maxCount, Predicate<K> filter);

  /**
   * Collects up to {@code maxCount} victims according to policy without a filter.
   *
   * @param maxCount maximum number of victims to collect
   * @return list of victim keys (may be empty)
   */
  default List<K> pollVictims(int maxCount) {
    // The filter never excludes anything, so every candidate the policy offers may be returned.
    return collectVictims(maxCount, (Predicate<K>) k -> false);
  }

  /**
   * Batch-evict entries to free approximately the requested budget in bytes. This default implementation is a
   * convenience that uses single-victim selection and a supplied size function.
   *
   * @param budgetBytes maximum bytes to free
   * @param sizeFn size function
   * @param filter predicate that when true excludes the key from victim selection
   * @return list of selected keys (may be empty)
   */
  default List<K> evictByWeightFiltered(long budgetBytes,
      java.util.function.ToLongFunction<K> sizeFn, Predicate<K> filter) {
    // A zero or negative budget selects nothing.
    if (budgetBytes <= 0) {
      return java.util.Collections.emptyList();
    }
    // findVictim does not remove keys. Without this skip set, the same key would be returned on
    // every pass.
    java.util.Set<K> skip = new java.util.HashSet<>();
    java.util.List<K> removed = new java.util.ArrayList<>();
    long freed = 0L;
    // size() is read once. It caps the loop even if sizeFn returns zero or negative sizes.
    int guardMax = this.size();
    int iterations = 0;
    // The loop stops at the first victim that reaches the budget, so it can overshoot. With a
    // budget of 100 and sizes 60 and 50, it selects two keys and frees 110. Keys are only
    // selected; nothing is invalidated here.
    while (iterations < guardMax && freed < budgetBytes) {
      K k = this.findVictim(key -> filter.test(key) || skip.contains(key));
      if (k == null) {
        break;
      }
      skip.add(k);
      removed.add(k);
      freed += sizeFn.applyAsLong(k);
      iterations++;
    }
    return removed;
  }

  default List<K> evictByWeight(long budgetBytes, java.util.function.ToLongFunction<K> sizeFn) {
    return evictByWeightFiltered(budgetBytes, sizeFn, key -> false);
  }

  /**
   * Returns the number of entries currently tracked by the algorithm.
   */
  int size();

  /**
   * Returns true when the cache contains no entries.
   */
  default boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Returns true if the cache contains a non-null entry for the given key.
   */
  boolean contains(K key);

  /**
   * Returns a relative cost metric for retrieving this key (e.g., weight/time).
   */
  double getCost(K key);

  /**
   * Clear internal structures if supported by the implementation.
   */
  void clear();

  /**
   * Resize the cache to a new capacity. Implementations should adjust internal structures and evict if needed.
   *
   * @param newCapacity new maximum capacity (bytes)
   */
  default void resize(long newCapacity) {}

  /**
   * Inform the policy that an entry was accessed, optionally with a sampled operation count to reduce overhead.
   *
   * @param key accessed key
   * @param operations sampled operation counter (>=1)
   */
  default void onAccess(K key, int operations) {}

  /**
   * Notify the policy that an entry was removed/replaced.
   *
   * @param key removed key
   * @param replaced whether the removal was due to replacement
   */
  default void onEntryRemoved(K key, boolean replaced) {}

  /**
   * Returns true if the key is pinned and should not be evicted (policy may honor this via filter).
   */
  default boolean isPinned(K key) {
    return false;
  }

  default void setPinned(K key, boolean pinned) {}

  /**
   * Expose the policy implemented by this cache (immutable enum).
   */
  EvictionPolicy getPolicy();

  /**
   * Maintenance hook. Default is a no-op.
   */
  default void cleanUp() {}

  /** Lightweight statistics for observability. */
  default EvictionStats getStats() {
    return EvictionStats.EMPTY;
  }

  /** Supported eviction policies. */
  enum EvictionPolicy {
    LRU, LFU, TTL, TTL_SLIDING, PRIORITY, HYBRID_TTL_LRU, HYBRID_SLRU, COST_AWARE, CUSTOM
  }

  /** Listener for eviction events. */
  @FunctionalInterface
  interface EvictionListener<K> {
    void onEvicted(K key, EvictionReason reason);
  }

  /** Reason why a key was evicted. */
  enum EvictionReason {
    /** Evicted due to size/weight constraints. */
    CAPACITY,
    /** Evicted due to expiration. */
    EXPIRED,
    /** Evicted due to low priority. */
    LOW_PRIORITY,
    /** Evicted due to low access frequency. */
    LOW_FREQUENCY,
    /** Evicted due to not being used recently (LRU). */
    NOT_RECENT,
    /** Evicted due to system memory pressure. */
    MEMORY_PRESSURE,
    /** Manually invalidated by user. */
    MANUAL
  }

  /** Statistics tracked by eviction algorithms. */
  @Getter
  final class EvictionStats {
    /**
     * Shared default returned by getStats. All fields are final, so the instance cannot change.
     */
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

    public double getHitRate() {
      // Zero accesses gives 0.0 instead of NaN. For example, 3 hits over 4 accesses gives 0.75.
      return accesses == 0 ? 0.0 : (double) hits / (double) accesses;
    }

    public double getEvictionRate() {
      return accesses == 0 ? 0.0 : (double) evictions / (double) accesses;
    }

    @Override
    public String toString() {
      // The rate is scaled by 100 and printed with a literal percent sign, so 0.75 becomes
      // "75.00%".
      return String.format(
          "EvictionStats{evictions=%d, accesses=%d, hitRate=%.2f%%}",
          evictions, accesses, getHitRate() * 100);
    }
  }
}
