/*
 * Static factory for EvictionPolicy implementations: one method per policy, overloads that fill in
 * default parameters, and create, which picks a policy from feature flags.
 */
package net.selvotro.feather;

public final class CacheFactory {

    private CacheFactory() {
    }

    public static <K> EvictionPolicy<K> lru() {
        return new LruCache<>();
    }

    public static <K> EvictionPolicy<K> lfu(long decayIntervalMs) {
        return new LfuCache<>(decayIntervalMs);
    }

    public static <K> EvictionPolicy<K> lfu() {
        // Default decay interval of 60 000 ms.
        return lfu(60_000L);
    }

    public static <K> EvictionPolicy<K> ttl(long ttlMs) {
        return new TtlCache<>(ttlMs, false);
    }

    public static <K> EvictionPolicy<K> ttlWithFlag(long ttlMs) {
        return new TtlCache<>(ttlMs, true);
    }

    public static <K> EvictionPolicy<K> priority() {
        return new PriorityEvictionCache<>();
    }

    public static <K> EvictionPolicy<K> hybridTtl(long ttlMs) {
        return new HybridTtlLruPolicy<>(ttlMs);
    }

    public static <K> EvictionPolicy<K> hybridSlru(double protectedRatio) {
        return new HybridSlruCache<>(protectedRatio);
    }

    public static <K> EvictionPolicy<K> hybridSlru() {
        return hybridSlru(0.8);
    }

    public static <K> EvictionPolicy<K> costAwareTtl(long ttlMs) {
        return new CostAwareTtlCache<>(ttlMs);
    }

    /**
     * Flags are checked in a fixed order: variableCost, then usePriority, then useFrequency, then
     * ttlMs; for example create(5000, true, true, false) returns the priority policy and ignores
     * the TTL.
     */
    public static <K> EvictionPolicy<K> create(
            long ttlMs,
            boolean useFrequency,
            boolean usePriority,
            boolean variableCost) {
        if (variableCost) {
            return costAwareTtl(ttlMs);
        }
        if (usePriority) {
            return priority();
        }
        if (useFrequency) {
            return lfu(60_000L);
        }
        // Reached only with every flag false; a zero or negative TTL falls through to plain LRU.
        if (ttlMs > 0) {
            return hybridTtl(ttlMs);
        }
        return lru();
    }

    public static <K> EvictionPolicy<K> cache2() {
        return new Cache2<>();
    }
}
