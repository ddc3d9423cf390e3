/*
 * Bundles one cache lookup result: its key, the cache entry, the texture region view and whether
 * it was newly allocated, plus a mutable released flag.
 */
package net.selvotro.feather;

public class CacheAllocation {
    final CacheKey key;
    final RenderCacheEntry entry;
    final TextureRegion3 view;
    final boolean isNewAllocation;
    boolean released = false;

    CacheAllocation(CacheKey key, RenderCacheEntry entry, TextureRegion3 view, boolean isNewAllocation) {
        this.key = key;
        this.entry = entry;
        this.view = view;
        this.isNewAllocation = isNewAllocation;
    }
}
