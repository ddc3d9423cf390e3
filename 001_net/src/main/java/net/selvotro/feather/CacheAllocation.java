package net.selvotro.feather;

/**
 * Ties a cache key to its entry and region view. released starts false, and isNewAllocation is
 * fixed at construction.
 */
public class CacheAllocation {
    final CacheKey key;
    final RenderCacheEntry entry;
    final CacheRegionView view;
    final boolean isNewAllocation;
    boolean released = false;

    CacheAllocation(CacheKey key, RenderCacheEntry entry, CacheRegionView view, boolean isNewAllocation) {
        this.key = key;
        this.entry = entry;
        this.view = view;
        this.isNewAllocation = isNewAllocation;
    }
}
