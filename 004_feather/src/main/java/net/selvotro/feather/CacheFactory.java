package net.selvotro.feather;

/**
 * A factory for creating {@link Cache} instances.
 *
 * @see Cache
 */
public final class CacheFactory {
    private CacheFactory() {
    }

    /**
     * Creates a new unbounded cache.
     * @return a new unbounded cache.
     */
    public static <K> Cache<K> unbounded() {
        return new LruCache<>();
    }
    /**
     * ttl is passed to LfuCache unchanged.
     */
    public static <K> Cache<K> expireAfterWrite(long ttl) {
        return new LfuCache<>(ttl);
    }

    /**
     * Uses 60000, the same value create uses when time eviction is requested.
     */
    public static <K> Cache<K> defaultExpiring() {
        return expireAfterWrite(60000);
    }

    public static <K> Cache<K> expireAfterAccess(long ttl) {
        return new TtlCache<>(ttl, false);
    }

    /**
     * Differs from expireAfterAccess only in the true flag passed to TtlCache.
     */
    public static <K> Cache<K> expireAfterAccessSoft(long lifetime) {
        return new TtlCache<>(lifetime, true);
    }

    public static <K> Cache<K> lruCache() {
        return new PriorityEvictionPolicy<>();
    }

    public static <K> Cache<K> sizeLimited(long size) {
        return new HybridTtlLruPolicy<>(size);
    }

    public static <K> Cache<K> withRatio(double probationRatio) {
        return new SegmentedLruCache<>(probationRatio);
    }

    public static <K> Cache<K> withDefaultRatio() {
        // Uses a probation ratio of 0.8.
        return withRatio(0.8);
    }

    /**
     * Creates a new cache bounded by the given size.
     * @param size the capacity of the cache.
     * @return a new cache bounded by the given size.
     */
    public static <K> Cache<K> sizeBounded(long size) {
        return new TtlCostCache<>(size);
    }


    /**
     * Creates a new cache with the given parameters.
     * @param size the size of the cache, or 0 or less for unbounded.
     * @param useTimeEviction whether to use time based eviction.
     * @param useLeastRecentlyUsed whether to use least recently used eviction.
     * @param useWeights whether to use a size-bounded weighted cache.
     * @return a new cache with the given parameters.
     */
    public static <K> Cache<K> create(long size, boolean useTimeEviction, boolean useLeastRecentlyUsed, boolean useWeights) {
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

    public static <K> Cache<K> threadSafe() {
        return new ManualEvictionPolicy<>();
    }
}
