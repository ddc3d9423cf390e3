/*
 * Bundles a cache name, mode, tier and scope into a map key. Equality and the hash cover only
 * name, tier and scope, so two keys that differ just in mode are equal; scope is compared by
 * reference, which suffices for enum constants.
 */
package net.selvotro.feather;

public class CacheKey {
    public final String cacheName;
    public final CacheMode mode;
    public final CacheTier tier;
    public final CacheScope storage;

    public CacheKey(String cacheName, CacheMode mode, CacheTier tier, CacheScope storage) {
        this.cacheName = cacheName;
        this.mode = mode;
        this.tier = tier;
        this.storage = storage;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * this.cacheName.hashCode() + this.tier.hashCode()) + this.storage.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey o = (CacheKey) other;
        return this.cacheName.equals(o.cacheName) && this.tier.equals(o.tier) && this.storage == o.storage;
    }

    public enum CacheScope {
        EXTERNAL,
        TRANSIENT;
    }
}
