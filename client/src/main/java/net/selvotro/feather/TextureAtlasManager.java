/*
 * Packs rectangular cache textures into one or more square GPU atlases and hands back padded views
 * of the placed regions. allocateBatch first reuses entries whose size is unchanged. It then
 * simulates packing the rest in planGrowth to decide whether to double the primary atlas or add
 * overflow atlases, applies that plan, and places the remaining requests first-fit. The entries
 * map ties each key to an atlas index and a packer allocation, and growing the primary drops every
 * entry it held. GPU textures are created lazily on the first placement into an atlas.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages multi-atlas texture allocation for cache storage.
 */
@ProfileClass
public class TextureAtlasManager implements AutoCloseable {
    /**
     * Lower bound and starting point of requiredSize, and also the size of the first atlas.
     */
    private static final int MIN_ATLAS_SIZE = 1024;
    /**
     * Gap the packer keeps around every region; views extend this far past the content on each
     * side.
     */
    public static final int ATLAS_PADDING = 32;

    /**
     * Index 0 is the primary atlas. Atlases are only appended, or replaced at index 0, so the
     * indices stored in CacheEntry stay valid until close.
     */
    private final List<Atlas> atlases = new ArrayList<>();
    private final Map<CacheKey, CacheEntry> entries = new HashMap<>();
    private final ScratchCollections scratchPool = new ScratchCollections();

    public static class AtlasRequestResult {
        public final CacheKey key;
        public final TextureRegion3 view;
        public final int atlasIndex;
        /**
         * False when an existing entry was reused without being placed again.
         */
        public final boolean isNewAllocation;

        public AtlasRequestResult(CacheKey key, TextureRegion3 view, int atlasIndex, boolean isNewAllocation) {
            this.key = key;
            this.view = view;
            this.atlasIndex = atlasIndex;
            this.isNewAllocation = isNewAllocation;
        }
    }

    public static class AtlasResponse {
        public final List<AtlasRequestResult> allocations;
        /**
         * allocateBatch only ever adds index 0 here.
         */
        public final Set<Integer> grownAtlases;
        public final List<CacheKey> invalidatedKeys;

        public AtlasResponse(List<AtlasRequestResult> allocations, Set<Integer> grownAtlases, List<CacheKey> invalidatedKeys) {
            this.allocations = allocations;
            this.grownAtlases = grownAtlases;
            this.invalidatedKeys = invalidatedKeys;
        }
    }

    public static class AtlasRequest {
        public final CacheKey key;
        public final int width;
        public final int height;

        public AtlasRequest(CacheKey key, int width, int height) {
            this.key = key;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Closes each atlas's texture and forgets all atlases and entries; a later allocation starts
     * over with a new primary atlas.
     */
    @Override
    public void close() {
        for (Atlas atlas : atlases) {
            atlas.release();
        }
        atlases.clear();
        entries.clear();
        LoggerFactory2.DevConsole.log("AtlasManager", "Disposed all atlases");
    }

    @ProfileMethod
    public AtlasResponse allocateBatch(List<AtlasRequest> requests, ResourceLoader resourcePool) {
        // The response holds these borrowed collections directly rather than copies.
        List<AtlasRequestResult> results = scratchPool.borrowList("results");
        Set<Integer> grownAtlases = scratchPool.borrowSet("grownAtlases");
        List<CacheKey> invalidatedKeys = scratchPool.borrowList("invalidatedKeys");

        // sort by area descending
        List<AtlasRequest> sortedRequests = scratchPool.borrowList("sortedRequests");
        sortedRequests.addAll(requests);
        // Equal areas keep the caller's order, since List.sort is stable.
        sortedRequests.sort((a, b) -> {
            int areaA = a.width * a.height;
            int areaB = b.width * b.height;
            return Integer.compare(areaB, areaA); // Descending order (largest first)
        });

        // Reuse existing entries whose size and texture are unchanged; only the misses go through planning
        List<AtlasRequest> newRequests = new ArrayList<>();
        List<AtlasRequest> misses = new ArrayList<>();
        // Every request goes into newRequests, even reused ones. Reused keys are skipped later
        // through alreadyInResults; planning already reinserts their entries, so only misses count there.
        for (AtlasRequest req : sortedRequests) {
            CacheEntry existing = entries.get(req.key);
            newRequests.add(req);
            if (existing != null) {
                Atlas oldAtlas = existing.atlasIndex < atlases.size() ? atlases.get(existing.atlasIndex) : null;
                if (oldAtlas != null && existing.contentRect.width == req.width && existing.contentRect.height == req.height) {
                    if (oldAtlas.handle != null) { // texture already acquired
                        TextureRegion3 view = createView(existing.contentRect, oldAtlas.handle, oldAtlas.contentTexture);
                        results.add(new AtlasRequestResult(req.key, view, existing.atlasIndex, false));
                        continue;
                    }
                }
                // Size changed or texture missing, so deallocate;
                // this will be reallocated properly below
                deallocate(req.key);
            }
            // Keys with no entry, a changed size, or an atlas without a texture all land here. In
            // the latter two cases deallocate has already removed the entry and freed its packer
            // region, so planning sees that space as free.
            misses.add(req);
        }

        // Process new allocations
        if (!newRequests.isEmpty()) {
            // Plan atlas growth needs
            AtlasGrowthPlan plan = planGrowth(misses);

            // Execute grow operations for existing atlases
            for (AtlasGrowth growth : plan.growths) {
                if (growth.atlasIndex == 0) { // Currently only grow primary atlas
                    // Every entry of the old primary, including ones reused above, is dropped and
                    // its key reported as invalidated.
                    List<CacheKey> invalidated = growPrimaryAtlas(growth.newSize);
                    invalidatedKeys.addAll(invalidated);
                    grownAtlases.add(0);
                }
            }

            // if there are grown atlases, the already existing regions are unmapped
            if (!grownAtlases.isEmpty()) {
                // After a growth the reused results are discarded too, even those in other
                // atlases, so every request in the batch goes through placement below.
                results.clear();
            }

            // Create new atlases
            for (int size : plan.newAtlasSizes) {
                // New atlases get no texture until something is placed in them.
                createAtlas(size);
            }

            // Process all allocations
            Set<CacheKey> alreadyInResults = scratchPool.borrowSet("alreadyInResults");
            // Holds the keys reused above, which are the only results present at this point.
            for (AtlasRequestResult r : results) {
                alreadyInResults.add(r.key);
            }

            for (AtlasRequest req : newRequests) {
                if (alreadyInResults.contains(req.key)) {
                    continue; // Already handled above
                }

                // Placement is first-fit by atlas index on the real packers, so it may differ from
                // the simulation. A request that fits nowhere is left out of the response without
                // an error.
                AllocationResult allocWithAtlas = allocateFromExisting(req.width, req.height, resourcePool);
                if (allocWithAtlas == null) continue;

                Atlas atlas = atlases.get(allocWithAtlas.atlasIndex);
                // The stored rect is the unpadded content area; createView adds the padding back.
                entries.put(req.key, new CacheEntry(allocWithAtlas.atlasIndex, allocWithAtlas.allocation.id, allocWithAtlas.allocation.contentRect));
                TextureRegion3 view = createView(allocWithAtlas.allocation.contentRect, atlas.handle, atlas.contentTexture);
                results.add(new AtlasRequestResult(req.key, view, allocWithAtlas.atlasIndex, true));
            }
        }

        return new AtlasResponse(results, grownAtlases, invalidatedKeys);
    }

    static class AtlasGrowthPlan {
        final List<AtlasGrowth> growths = new ArrayList<>();
        final List<Integer> newAtlasSizes = new ArrayList<>();
    }

    static class AtlasGrowth {
        final int atlasIndex;
        final int newSize;

        AtlasGrowth(int atlasIndex, int newSize) {
            this.atlasIndex = atlasIndex;
            this.newSize = newSize;
        }
    }

    /**
     * Works on throwaway copies of the atlases, so nothing real is allocated here. Existing
     * entries are replayed into the copies by size only, in map order, so the simulated layout can
     * differ from the real one.
     */
    private AtlasGrowthPlan planGrowth(List<AtlasRequest> requests) {
        AtlasGrowthPlan plan = new AtlasGrowthPlan();

        List<Atlas> simulatedAtlases = new ArrayList<>();

        // clone existing atlas data
        for (int atlasIdx = 0; atlasIdx < atlases.size(); atlasIdx++) {
            Atlas atlas = atlases.get(atlasIdx);
            Atlas simulated = new Atlas(atlas.name, atlas.size);

            for (Map.Entry<CacheKey, CacheEntry> entry : entries.entrySet()) {
                if (entry.getValue().atlasIndex == atlasIdx) {
                    simulated.packer.insert(
                            entry.getValue().contentRect.width,
                            entry.getValue().contentRect.height
                    );
                }
            }
            simulatedAtlases.add(simulated);
        }

        // If no atlases exist yet, we need at least one
        if (simulatedAtlases.isEmpty()) {
            // With no atlas yet, the plan is a single 1024 atlas and the misses are not simulated,
            // so on this first batch any request the 1024 packer cannot hold is not placed.
            plan.newAtlasSizes.add(MIN_ATLAS_SIZE);
            return plan;
        }

        // Simulate allocating all requests
        List<AtlasRequest> remaining = new ArrayList<>(requests);
        Iterator<AtlasRequest> it = remaining.iterator();
        while (it.hasNext()) {
            AtlasRequest req = it.next();
            boolean allocated = false;

            // Try to allocate in each simulated atlas
            for (int i = 0; i < simulatedAtlases.size(); i++) {
                Atlas simulated = simulatedAtlases.get(i);
                // A successful insert keeps using space in the copy, so later requests see that
                // space as taken.
                MaxRectsPacker.Placement alloc = simulated.packer.insert(req.width, req.height);
                if (alloc != null) {
                    allocated = true;
                    it.remove();
                    break;
                }
            }

            if (!allocated) {
                // Atlas is full, determine how to grow
                // Only grow primary atlas if the request can fit in doubled size
                Atlas primary = simulatedAtlases.get(0);
                // The simulated primary is not enlarged after a growth is planned, so each later
                // miss is also judged against the old sizes.
                int newSize = doubleSize(primary.size);

                // Example with a 1024 primary and a 4096 limit: newSize is 2048, so a 1500x900
                // request (1500 <= 1984) plans growth, while 2000x100 goes to a new atlas. A
                // newSize of -1 always takes the new-atlas branch.
                if (newSize > 0 && req.width <= newSize - ATLAS_PADDING * 2 && req.height <= newSize - ATLAS_PADDING * 2) {
                    // Request fits in doubled primary atlas
                    boolean alreadyPlanned = false;
                    for (AtlasGrowth g : plan.growths) {
                        if (g.atlasIndex == 0) {
                            alreadyPlanned = true;
                            break;
                        }
                    }
                    if (!alreadyPlanned) {
                        plan.growths.add(new AtlasGrowth(0, newSize)); // Grow primary only
                    }
                } else {
                    // Request too large for doubled primary, create new atlas
                    int requiredSize = requiredSize(req.width + ATLAS_PADDING * 2, req.height + ATLAS_PADDING * 2);
                    // For that 2000x100 request, requiredSize(2064, 164) is 4096. Each size is
                    // planned once, so two such requests add only one 4096 atlas, and a -1 adds
                    // nothing.
                    if (requiredSize > 0 && !plan.newAtlasSizes.contains(requiredSize)) {
                        plan.newAtlasSizes.add(requiredSize);
                    }
                }
            }
        }

        return plan;
    }

    /**
     * Tries atlases in index order and stops at the first packer that accepts the size, creating
     * that atlas's texture if it has none yet. Returns null when no atlas fits.
     */
    private AllocationResult allocateFromExisting(int width, int height, ResourceLoader resourcePool) {
        for (int i = 0; i < atlases.size(); i++) {
            Atlas atlas = atlases.get(i);
            MaxRectsPacker.Placement allocation = atlas.packer.insert(width, height);
            if (allocation != null) {
                ensureTexture(atlas, resourcePool);
                LoggerFactory2.DevConsole.debugFormatted("AtlasManager", "Allocated %dx%d in atlas %s (utilization: %d%%)",
                        width, height, atlas.name, (int) (atlas.getUtilization() * 100));
                return new AllocationResult(allocation, i);
            }
        }
        return null;
    }

    /**
     * Allocate a region for a single texture.
     * This is a convenience method that delegates to allocateBatch.
     */
    public TextureRegion3 allocate(CacheKey key, int width, int height, ResourceLoader resourcePool) {
        List<AtlasRequest> singleRequest = Collections.singletonList(new AtlasRequest(key, width, height));

        // Gives null when the region could not be placed. If the key already had an entry of the
        // same size on an atlas with a texture, its existing region comes back.
        AtlasResponse result = allocateBatch(singleRequest, resourcePool);
        if (!result.allocations.isEmpty()) {
            return result.allocations.get(0).view;
        }
        return null;
    }

    private Atlas createAtlas(int size) {
        // The overflow number is the index the atlas is about to take, starting at 1.
        String name = atlases.isEmpty() ? "cache_atlas_primary" : "cache_atlas_overflow_" + atlases.size();
        Atlas atlas = new Atlas(name, size);
        atlases.add(atlas);

        LoggerFactory2.DevConsole.logFormatted("AtlasManager", "Created atlas %s with size %dx%d", name, size, size);
        return atlas;
    }

    @ProfileMethod
    private List<CacheKey> growPrimaryAtlas(int newSize) {
        // Entries in other atlases keep their places; only index 0 is swapped.
        Atlas oldPrimary = atlases.get(0);
        List<CacheKey> invalidated = new ArrayList<>();

        LoggerFactory2.DevConsole.logFormatted("AtlasManager", "Growing primary atlas from %d to %d", oldPrimary.size, newSize);

        // Release old texture
        oldPrimary.release();

        // Create new larger atlas
        Atlas newPrimary = new Atlas("cache_atlas_primary", newSize);
        // The replacement has no texture yet; ensureTexture creates one at the next placement into
        // it.
        atlases.set(0, newPrimary);

        for (Iterator<Map.Entry<CacheKey, CacheEntry>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<CacheKey, CacheEntry> entry = it.next();

            // Keys returned here have lost their region and must be requested again to get a view.
            if (entry.getValue().atlasIndex == 0) {
                invalidated.add(entry.getKey());
                it.remove();
            }
        }

        return invalidated;
    }

    private int doubleSize(int currentSize) {
        // Example: with a 2048 limit, 1024 doubles to 2048, but 2048 gives -1.
        int maxSize = TextureSizeLimits.getMaxSize();
        int nextSize = currentSize * 2;
        if (nextSize <= maxSize) {
            return nextSize;
        }
        return -1; // hit max size
    }

    /**
     * Example: width 1500 and height 300 give a required size of 1500; 1024 doubles once to 2048,
     * which is returned if within the limit.
     */
    private int requiredSize(int width, int height) {
        int required = Math.max(width, height);
        int size = MIN_ATLAS_SIZE;
        while (size < required) {
            size *= 2;
        }
        int maxSize = TextureSizeLimits.getMaxSize();
        if (size <= maxSize) {
            return size;
        }
        return -1; // exceeds maximum
    }

    private void ensureTexture(Atlas atlas, ResourceLoader resourcePool) {
        // Returns at once when a handle exists, so the texture is created only on the first
        // placement.
        if (atlas.handle != null) return;

        SamplerDesc sampler = SamplerDesc.LINEAR_CLAMP;
        RhiTexture texture = RhiTexture.create(atlas.name, atlas.contentTexture);
        // The texture is registered with the loader under the atlas name, and the returned handle
        // is what views and getActiveTextureHandles expose.
        TextureHandle handle = resourcePool.load(atlas.name, texture.getHandle());
        atlas.setHandle(handle);
        atlas.setTexture(texture);

        LoggerFactory2.DevConsole.debugFormatted("AtlasManager", "Acquired texture handle for atlas %s", atlas.name);
    }

    /**
     * Frees both the map entry and the packer region, so the space can be reused; unknown keys are
     * ignored.
     */
    public void deallocate(CacheKey key) {
        CacheEntry entry = entries.remove(key);
        if (entry == null) return;

        if (entry.atlasIndex < atlases.size()) {
            Atlas atlas = atlases.get(entry.atlasIndex);
            atlas.packer.remove(entry.allocationId);
            LoggerFactory2.DevConsole.debugFormatted("AtlasManager", "Deallocated from atlas %s (utilization: %d%%)", atlas.name, (int) (atlas.getUtilization() * 100));
        }
    }

    /**
     * Unlike deallocate, this drops only the map entry, and the packer region stays occupied.
     */
    public void remove(CacheKey key) {
        entries.remove(key);
    }

    /**
     * Clear all allocations from all atlases.
     */
    public void clear() {
        // Textures and handles are kept, so later placements reuse them; only entries and packer
        // contents are emptied.
        entries.clear();
        for (Atlas atlas : atlases) {
            atlas.clear();
        }
    }

    /**
     * Eviction by age is not implemented; this does nothing.
     */
    public void evictExpired(long maxAgeMillis) {
    }

    /**
     * Get all active texture handles.
     */
    public List<TextureHandle> getActiveTextureHandles() {
        // The returned list is a borrowed scratch list, not a fresh one.
        List<TextureHandle> handles = scratchPool.borrowList("activeTextureHandles");
        for (Atlas atlas : atlases) {
            if (atlas.handle != null) {
                handles.add(atlas.handle);
            }
        }
        return handles;
    }

    public RhiTexture getTexture(int atlasIndex) {
        // Out-of-range indices give null, as does an atlas with no texture yet.
        if (atlasIndex < 0 || atlasIndex >= atlases.size()) return null;
        return atlases.get(atlasIndex).texture;
    }

    /**
     * Widens the content rect by the padding on every side: content at (100, 100) sized 50x50
     * gives a view at (68, 68) sized 114x114.
     */
    private TextureRegion3 createView(MaxRectsPacker.Rect2 rect, TextureHandle handle, TextureDesc desc) {
        return new TextureRegion3(
                handle,
                desc,
                rect.x - ATLAS_PADDING, rect.y - ATLAS_PADDING,
                rect.width + ATLAS_PADDING * 2, rect.height + ATLAS_PADDING * 2, 0
        );
    }

    static class AllocationResult {
        final MaxRectsPacker.Placement allocation;
        final int atlasIndex;

        AllocationResult(MaxRectsPacker.Placement allocation, int atlasIndex) {
            this.allocation = allocation;
            this.atlasIndex = atlasIndex;
        }
    }

    /**
     * contentRect is the unpadded region; allocationId is what deallocate passes to the packer to
     * free it.
     */
    static class CacheEntry {
        final int atlasIndex;
        final int allocationId;
        final MaxRectsPacker.Rect2 contentRect;

        CacheEntry(int atlasIndex, int allocationId, MaxRectsPacker.Rect2 contentRect) {
            this.atlasIndex = atlasIndex;
            this.allocationId = allocationId;
            this.contentRect = contentRect;
        }
    }

    /**
     * Always square; handle and texture stay null until ensureTexture runs and become null again
     * after release.
     */
    static class Atlas {
        final int size;
        final String name;
        final MaxRectsPacker packer;
        final TextureDesc contentTexture;
        TextureHandle handle;
        RhiTexture texture; // Keep reference for cleanup

        Atlas(String name, int size) {
            this.name = name;
            this.size = size;

            // The description is built at construction, even for the throwaway copies in
            // planGrowth, but no GPU resource exists until ensureTexture runs.
            this.contentTexture = TextureDesc.texture2d(size, size, TextureFormat2.RGBA8_UNORM)
                    .withUsage(TextureUsage.TRANSFER_DST)
                    .build();

            this.packer = new MaxRectsPacker(size, size, ATLAS_PADDING);
        }

        void setHandle(TextureHandle handle) {
            this.handle = handle;
        }

        void setTexture(RhiTexture texture) {
            this.texture = texture;
        }

        /**
         * Closes only the texture object; the handle reference is dropped without further calls.
         */
        void release() {
            // Release the texture managed by ResourceLoader
            if (texture != null) {
                texture.close();
                texture = null;
            }
            handle = null;
        }

        float getUtilization() {
            return packer.getOccupancy();
        }

        void clear() {
            packer.clear();
        }
    }
}
