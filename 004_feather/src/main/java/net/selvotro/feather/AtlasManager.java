/*
 * Packs cached rectangles into a growing set of square RGBA8 textures and returns padded texture
 * regions for them. allocateBatch drives the flow. It sorts requests largest first and reuses
 * placements that are still valid. It then asks planAllocations for primary growth and new atlas
 * sizes, using scratch packers rebuilt from live placements. After applying that plan, it places
 * the remaining requests first-fit through tryAllocate. The entries map and the atlases list are
 * shared state: a Placement's atlasIndex points into the list, and index 0 is always the primary.
 * Textures are created lazily on first placement and closed by release, growPrimary or close.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FeatureFlag
public class AtlasManager implements AutoCloseable {

    /**
     * Smallest side of any atlas; powerOfTwoSizeFor doubles upward from here and the primary
     * starts here, so every planned side is this value times a power of two.
     */
    private static final int MIN_ATLAS_SIZE = 1024;
    /**
     * Padding the packer keeps around each rectangle; planning adds it twice per axis and toRegion
     * widens returned regions by it.
     */
    public static final int BORDER = 32;
    /**
     * Query name passed to GlLimits.getLimit to read the texture size cap, which bounds both
     * primary growth and new atlas sizes.
     */
    private static final int GL_MAX_TEXTURE_SIZE = 0x0D33;

    private final List<Atlas> atlases = new ArrayList<>();
    /**
     * Live placements by key; every index-0 entry is dropped when the primary grows, and those
     * keys come back to callers as invalidated.
     */
    private final Map<CacheKey, Placement> entries = new HashMap<>();
    /**
     * Collections are handed out by name from this pool; the lists returned by allocateBatch and
     * getActiveTextureHandles come from here.
     */
    private final ReusableCollections listPool = new ReusableCollections();

    @Override
    public void close() {
        for (Atlas atlas : atlases) {
            atlas.release();
        }
        atlases.clear();
        entries.clear();
        DevLog.DevConsoleLog.logMessage("AtlasManager", "Disposed all atlases");
    }

    public static class Request {
        public final CacheKey key;
        public final int width, height;

        public Request(CacheKey key, int width, int height) {
            this.key = key;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * fresh is true when the request was placed during this batch, and false when an existing
     * placement was reused.
     */
    public static class Result {
        public final CacheKey key;
        public final AtlasRegion region;
        public final int atlasIndex;
        public final boolean fresh;

        public Result(CacheKey key, AtlasRegion region, int atlasIndex, boolean fresh) {
            this.key = key;
            this.region = region;
            this.atlasIndex = atlasIndex;
            this.fresh = fresh;
        }
    }

    /**
     * grownAtlases only ever holds 0, the primary; invalidatedKeys lists keys whose primary
     * placements were dropped by that growth.
     */
    public static class BatchResult {
        public final List<Result> results;
        public final Set<Integer> grownAtlases;
        public final List<CacheKey> invalidatedKeys;

        public BatchResult(List<Result> results, Set<Integer> grownAtlases, List<CacheKey> invalidatedKeys) {
            this.results = results;
            this.grownAtlases = grownAtlases;
            this.invalidatedKeys = invalidatedKeys;
        }
    }

    @MethodMarker
    public BatchResult allocateBatch(List<Request> requests, ResourceHandleFactory handleFactory) {
        List<Result> results = listPool.obtainList("results");
        Set<Integer> grown = listPool.obtainSet("grownAtlases");
        List<CacheKey> invalidatedKeys = listPool.obtainList("invalidatedKeys");
        List<Request> sortedRequests = listPool.obtainList("sortedRequests");
        sortedRequests.addAll(requests);
        // Largest area first: a 100x100 request (area 10000) is placed before a 200x20 one (area
        // 4000).
        sortedRequests.sort((a, b) -> {
            int areaA = a.width * a.height;
            int areaB = b.width * b.height;
            return Integer.compare(areaB, areaA);
        });

        // only misses take part in planning; every request is placed unless already in the results
        List<Request> pending = new ArrayList<>();
        List<Request> misses = new ArrayList<>();

        for (Request req : sortedRequests) {
            // A hit is reused only if its atlas still exists, the size matches and the atlas still
            // has a texture; otherwise its slot is freed and the request falls through as a miss.
            Placement existing = entries.get(req.key);
            pending.add(req);
            if (existing != null) {
                Atlas atlas = existing.atlasIndex < atlases.size() ? atlases.get(existing.atlasIndex) : null;
                if (atlas != null &&
                    existing.region.width == req.width &&
                    existing.region.height == req.height &&
                    atlas.handle != null) {
                    AtlasRegion region = toRegion(existing.region, atlas.handle, atlas.textureInfo);
                    results.add(new Result(req.key, region, existing.atlasIndex, false));
                    continue;
                } else {
                    release(req.key);
                }
            }
            misses.add(req);
        }

        // pending receives every request, so this returns early only for an empty batch.
        if (pending.isEmpty()) {
            return new BatchResult(results, grown, invalidatedKeys);
        }

        AllocationPlan plan = planAllocations(misses);

        // Growth runs before new atlases are created, so the replaced primary stays at index 0 and
        // new atlases are appended after it.
        for (Growth growth : plan.growths) {
            if (growth.kind == 0) {
                invalidatedKeys.addAll(growPrimary(growth.size));
                grown.add(0);
            }
        }
        // Reused results in the primary point at the released primary texture, so they are dropped
        // and placed again.
        if (!grown.isEmpty()) {
            results.removeIf(r -> r.atlasIndex == 0);
        }

        // createAtlas only builds the packer; the texture is made later by ensureHandle on the
        // first placement into that atlas.
        for (int size : plan.sizes) {
            createAtlas(size);
        }

        // Keys already answered by reuse are skipped; the rest, including keys dropped by primary
        // growth, go through first-fit placement.
        Set<CacheKey> alreadySuccess = listPool.obtainSet("alreadyInResults");
        for (Result r : results) {
            alreadySuccess.add(r.key);
        }
        for (Request req : pending) {
            if (alreadySuccess.contains(req.key)) continue;
            Allocation alloc = tryAllocate(req.width, req.height, handleFactory);
            if (alloc != null) {
                Atlas atlas = atlases.get(alloc.atlasIndex);
                // The inner rectangle and packer id are stored so release can free the slot and a
                // later batch can compare sizes.
                entries.put(req.key, new Placement(alloc.atlasIndex, alloc.region.id, alloc.region.inner));
                AtlasRegion region = toRegion(alloc.region.inner, atlas.handle, atlas.textureInfo);
                results.add(new Result(req.key, region, alloc.atlasIndex, true));
            }
        }

        return new BatchResult(results, grown, invalidatedKeys);
    }

    /**
     * growths holds at most one entry, of kind 0, meaning the doubled primary; sizes holds
     * distinct sides for new atlases.
     */
    static class AllocationPlan {
        final List<Growth> growths = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();
    }

    static class Growth {
        final int kind;
        final int size;

        Growth(int kind, int size) {
            this.kind = kind;
            this.size = size;
        }
    }

    /**
     * Works on scratch packers rebuilt by reallocating the size of each live placement of that
     * atlas, so the live packers are never touched.
     */
    private AllocationPlan planAllocations(List<Request> requests) {
        AllocationPlan plan = new AllocationPlan();
        List<Atlas> simulated = new ArrayList<>();
        for (int i = 0; i < atlases.size(); i++) {
            Atlas src = atlases.get(i);
            Atlas copy = new Atlas(src.name, src.size);
            for (Map.Entry<CacheKey, Placement> e : entries.entrySet()) {
                if (e.getValue().atlasIndex == i) {
                    copy.packer.allocate(e.getValue().region.width, e.getValue().region.height);
                }
            }
            simulated.add(copy);
        }
        // With no atlases yet, the plan is a minimum-size atlas plus one atlas for each larger
        // padded size the requests need.
        if (simulated.isEmpty()) {
            // Example: requests of 500x500 and 1200x300 give sizes [1024, 2048], because padded
            // 564 fits in 1024 but padded 1264 needs 2048.
            plan.sizes.add(MIN_ATLAS_SIZE);
            for (Request req : requests) {
                int newSize = powerOfTwoSizeFor(req.width + BORDER * 2, req.height + BORDER * 2);
                if (newSize > MIN_ATLAS_SIZE && !plan.sizes.contains(newSize)) {
                    plan.sizes.add(newSize);
                }
            }
            return plan;
        }

        List<Request> remaining = new ArrayList<>(requests);

        Iterator<Request> it = remaining.iterator();
        while (it.hasNext()) {
            Request req = it.next();
            boolean fits = false;
            // A miss that fits a scratch atlas takes that space, so later misses see it as used.
            for (int i = 0; i < simulated.size(); i++) {
                if (simulated.get(i).packer.allocate(req.width, req.height) != null) {
                    fits = true;
                    it.remove();
                    break;
                }
            }
            if (!fits) {
                // A miss that fits nowhere asks for the primary to double if it fits inside the
                // padding; a 1024 primary doubles to 2048, which takes requests up to 1984x1984.
                int maxDouble = doubledSizeIfFits(simulated.get(0).size);
                if (maxDouble > 0 && req.width <= maxDouble - BORDER * 2 && req.height <= maxDouble - BORDER * 2) {
                    boolean present = false;
                    for (Growth g : plan.growths) {
                        if (g.kind == 0) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        plan.growths.add(new Growth(0, maxDouble));
                    }
                } else {
                    // The request is too big for a doubled primary, or doubling would pass the
                    // limit, so it is planned its own atlas; this is skipped when even that size
                    // exceeds the limit (-1).
                    int newSize = powerOfTwoSizeFor(req.width + BORDER * 2, req.height + BORDER * 2);
                    if (newSize > 0 && !plan.sizes.contains(newSize)) {
                        plan.sizes.add(newSize);
                    }
                }
            }
        }
        return plan;
    }

    /**
     * Packer result from tryAllocate, paired with the index of the atlas it landed in.
     */
    static class Allocation {
        final RectPacker.Placement region;
        final int atlasIndex;

        Allocation(RectPacker.Placement region, int atlasIndex) {
            this.region = region;
            this.atlasIndex = atlasIndex;
        }
    }

    /**
     * Stored per key: region is the inner rectangle without border, and entryId is the id that the
     * packer's free takes back.
     */
    static class Placement {
        final int atlasIndex;
        final int entryId;
        final RectPacker.Rect region;

        Placement(int atlasIndex, int entryId, RectPacker.Rect region) {
            this.atlasIndex = atlasIndex;
            this.entryId = entryId;
            this.region = region;
        }
    }

    /**
     * One square texture plus its packer; the texture is created on demand and kept here so
     * release can close it.
     */
    static class Atlas {
        final int size;
        final String name;
        final RectPacker packer;
        final RhiTextureDesc textureInfo;
        TextureHandle handle;
        private Texture ownedTexture;

        Atlas(String name, int size) {
            this.name = name;
            this.size = size;
            this.textureInfo = RhiTextureDesc.texture2D(size, size, GlInternalFormat.RGBA8).build();
            this.packer = new RectPacker(size, size, BORDER);
        }

        void setHandle(TextureHandle handle) {
            this.handle = handle;
        }

        void setOwnedTexture(Texture tex) {
            this.ownedTexture = tex;
        }

        /**
         * Closes the owned texture and clears the handle, so ensureHandle builds a new one if this
         * atlas receives another placement.
         */
        void release() {
            if (ownedTexture != null) {
                ownedTexture.close();
                ownedTexture = null;
            }
            handle = null;
        }

        float getUtilization() {
            return packer.getUsage();
        }

        /**
         * Empties only the packer; the texture and handle are kept.
         */
        void clear() {
            packer.clear();
        }
    }

    /**
     * First fit in index order, so the primary is tried before overflow atlases; returns null when
     * no atlas has room.
     */
    private Allocation tryAllocate(int width, int height, ResourceHandleFactory handleFactory) {
        for (int i = 0; i < atlases.size(); i++) {
            Atlas atlas = atlases.get(i);
            RectPacker.Placement placement = atlas.packer.allocate(width, height);
            if (placement != null) {
                ensureHandle(atlas, handleFactory);
                DevLog.DevConsoleLog.logFormatted("AtlasManager", "Allocated %dx%d in atlas %s (utilization: %d%%)",
                    width, height, atlas.name, (int)(atlas.getUtilization() * 100));
                return new Allocation(placement, i);
            }
        }
        return null;
    }

    /**
     * Single-request form of allocateBatch; returns null when the request could not be placed.
     */
    public AtlasRegion allocate(CacheKey key, int width, int height, ResourceHandleFactory handleFactory) {
        BatchResult batchResult = allocateBatch(Collections.singletonList(new Request(key, width, height)), handleFactory);
        return !batchResult.results.isEmpty() ? batchResult.results.get(0).region : null;
    }

    private Atlas createAtlas(int size) {
        // Overflow names carry the index the atlas takes, so the third atlas is
        // cache_atlas_overflow_2.
        String name = atlases.isEmpty() ? "cache_atlas_primary" : "cache_atlas_overflow_" + atlases.size();
        Atlas atlas = new Atlas(name, size);
        atlases.add(atlas);
        DevLog.DevConsoleLog.logFormatted("AtlasManager", "Created atlas %s with size %dx%d", name, size, size);
        return atlas;
    }

    @MethodMarker
    private List<CacheKey> growPrimary(int newSize) {
        Atlas old = atlases.get(0);
        List<CacheKey> invalidated = new ArrayList<>();
        DevLog.DevConsoleLog.logFormatted("AtlasManager", "Growing primary atlas from %d to %d", old.size, newSize);
        old.release();
        Atlas fresh = new Atlas("cache_atlas_primary", newSize);
        atlases.set(0, fresh);
        Iterator<Map.Entry<CacheKey, Placement>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<CacheKey, Placement> e = it.next();
            if (e.getValue().atlasIndex == 0) {
                invalidated.add(e.getKey());
                it.remove();
            }
        }
        return invalidated;
    }

    /**
     * Returns -1 when the doubled side would pass the texture limit, e.g. side 8192 against a
     * limit of 8192.
     */
    private int doubledSizeIfFits(int currentSize) {
        int max = GlLimits.getLimit(GL_MAX_TEXTURE_SIZE);
        int doubled = currentSize * 2;
        return doubled <= max ? doubled : -1;
    }

    /**
     * Returns the smallest power-of-two multiple of MIN_ATLAS_SIZE that covers the larger side, so
     * 1264x364 gives 2048; returns -1 when that exceeds the texture limit.
     */
    private int powerOfTwoSizeFor(int width, int height) {
        int needed = Math.max(width, height);
        int size = MIN_ATLAS_SIZE;
        while (size < needed) {
            size *= 2;
        }
        return size <= GlLimits.getLimit(GL_MAX_TEXTURE_SIZE) ? size : -1;
    }

    /**
     * Creates a linear, edge-clamped texture and imports it through the factory once per atlas;
     * later calls return at once while a handle exists.
     */
    private void ensureHandle(Atlas atlas, ResourceHandleFactory handleFactory) {
        if (atlas.handle != null) {
            return;
        }
        TextureFilter filter = TextureFilter.LINEAR_CLAMP_TO_EDGE;
        Texture tex = Texture.create(atlas.name, atlas.textureInfo, filter);
        atlas.setHandle(handleFactory.importTexture(atlas.name, tex));
        atlas.setOwnedTexture(tex);
        DevLog.DevConsoleLog.logFormattedValue("AtlasManager", "Acquired texture handle for atlas %s", atlas.name);
    }

    /**
     * Unknown keys are ignored; a placement whose atlas index is out of range is dropped from the
     * map without touching any packer.
     */
    public void release(CacheKey key) {
        Placement p = entries.remove(key);
        if (p == null || p.atlasIndex >= atlases.size()) return;
        Atlas atlas = atlases.get(p.atlasIndex);
        atlas.packer.free(p.entryId);
        DevLog.DevConsoleLog.logFormattedValue("AtlasManager", "Deallocated from atlas %s (utilization: %d%%)",
            atlas.name, (int)(atlas.getUtilization() * 100));
    }

    public void removeEntry(CacheKey key) {
        entries.remove(key);
    }

    /**
     * Forgets every placement and empties each packer, while keeping the atlases, their textures
     * and their handles.
     */
    public void reset() {
        entries.clear();
        for (Atlas atlas : atlases) {
            atlas.clear();
        }
    }

    public void onTick(long timeSec) {
    }

    /**
     * The list comes from the pool; atlases that have no texture yet are left out.
     */
    public List<TextureHandle> getActiveTextureHandles() {
        List<TextureHandle> handles = listPool.obtainList("activeTextureHandles");
        for (Atlas atlas : atlases) {
            if (atlas.handle != null) {
                handles.add(atlas.handle);
            }
        }
        return handles;
    }

    // the region includes the border padding on every side
    private AtlasRegion toRegion(RectPacker.Rect r, TextureHandle h, RhiTextureDesc info) {
        // Example: an inner rectangle at (40,40) sized 100x50 becomes a region at (8,8) sized
        // 164x114; the layer here is always 0.
        return new AtlasRegion(h, info, r.x - BORDER, r.y - BORDER, r.width + BORDER * 2, r.height + BORDER * 2, 0);
    }

}
