/*
 * One element placed into an atlas for a render pass, pairing its key and cache entry with its
 * region; rendered records whether CacheHudRenderPipeline drew it.
 */
package net.selvotro.feather;

public class CachedElementEntry {
    final CacheKey key;
    final RenderCacheEntry entry;
    final AtlasRegion view;
    /**
     * Set from the allocator's fresh flag.
     */
    final boolean cacheable;
    boolean rendered = false;

    CachedElementEntry(CacheKey key, RenderCacheEntry entry, AtlasRegion view, boolean cacheable) {
        this.key = key;
        this.entry = entry;
        this.view = view;
        this.cacheable = cacheable;
    }
}
