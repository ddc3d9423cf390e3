package net.selvotro.feather;

/**
 * A factory for creating {@link EvictableCache} instances.
 *
 * @see EvictableCache
 */
public final class CacheFactory {
    private CacheFactory() {
    }

    /**
     * Creates a new unbounded cache.
     * @return a new unbounded cache.
     */
    public static <K> EvictableCache<K> unbounded() {
        return new LruCache<>();
    }
    /**
     * ttl is passed to LfuCache unchanged.
     */
    public static <K> EvictableCache<K> expireAfterWrite(long ttl) {
        return new LfuCache<>(ttl);
    }

    /**
     * Uses 60000, the same value create uses when time eviction is requested.
     */
    public static <K> EvictableCache<K> defaultExpiring() {
        return expireAfterWrite(60000);
    }

    public static <K> EvictableCache<K> expireAfterAccess(long ttl) {
        return new TtlEvictionPolicy<>(ttl, false);
    }

    /**
     * Differs from expireAfterAccess only in the true flag passed to TtlEvictionPolicy.
     */
    public static <K> EvictableCache<K> expireAfterAccessSoft(long lifetime) {
        return new TtlEvictionPolicy<>(lifetime, true);
    }

    public static <K> EvictableCache<K> lruCache() {
        return new PriorityEvictionCache<>();
    }

    public static <K> EvictableCache<K> sizeLimited(long size) {
        return new HybridTtlLruPolicy<>(size);
    }

    public static <K> EvictableCache<K> withRatio(double probationRatio) {
        return new HybridSlruCache<>(probationRatio);
    }

    public static <K> EvictableCache<K> withDefaultRatio() {
        // Uses a probation ratio of 0.8.
        return withRatio(0.8);
    }

    /**
     * Creates a new cache bounded by the given size.
     * @param size the capacity of the cache.
     * @return a new cache bounded by the given size.
     */
    public static <K> EvictableCache<K> sizeBounded(long size) {
        return new CostAwareTtlCache<>(size);
    }


    /**
     * Creates a new cache with the given parameters.
     * @param size the size of the cache, or 0 or less for unbounded.
     * @param useTimeEviction whether to use time based eviction.
     * @param useLeastRecentlyUsed whether to use least recently used eviction.
     * @param useWeights whether to use a size-bounded weighted cache.
     * @return a new cache with the given parameters.
     */
    public static <K> EvictableCache<K> create(long size, boolean useTimeEviction, boolean useLeastRecentlyUsed, boolean useWeights) {
        // The flags are checked in this order: weights, then least recently used, then time. The
        // first true flag wins and the rest are ignored. size matters only for weights and for the
        // final fallback.
        if (useWeights) {
            return sizeBounded(size);
        }

        if (useLeastRecentlyUsed) {
            return lruCache();
        }

        if (useTimeEviction) {
            return expireAfterWrite(60000);
        }

        // Use the size to determine which policy to use
        return size > 0 ? sizeLimited(size) : unbounded();
    }

    public static <K> EvictableCache<K> threadSafe() {
        return new Cache2<>();
    }
}
