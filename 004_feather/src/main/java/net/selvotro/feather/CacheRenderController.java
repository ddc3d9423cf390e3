/*
 * Decides which hidden HUD elements need their cached image redrawn, and schedules the pass that
 * draws them and the pass that shows them. Each bind prunes elements that have vanished, sizes
 * every element in pixels and turns element and size into a CacheKey. It requests a render when
 * there is no frame, the size changed or the refresh time is due. AtlasManager packs the requests
 * into atlas regions, which are grouped by atlas index and handed to CacheHudRenderPipeline at
 * GUI_START. CacheHudRenderer is then scheduled with getAtlasView to look up each element's stored
 * region. keysByElement and entriesByKey are kept in step, and every key that is dropped also
 * releases its atlas space.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@FeatureFlag
@Singleton
public class CacheRenderController
implements CacheHandler,
Marker4 {
    private static final String CACHE_RENDER_ID = "feather:cache_render";
    private final AtlasManager atlasAllocator;
    /**
     * Holds one entry per live CacheKey; an entry's frame is the atlas region of its last
     * successful render, or null when a redraw is needed.
     */
    private final Map<CacheKey, RenderCacheEntry> entriesByKey = new Object2ObjectOpenHashMap<CacheKey, RenderCacheEntry>();
    /**
     * Holds each element's current key; when the key changes, updateEntry removes the old entry
     * and its atlas space.
     */
    private final Map<HudElement, CacheKey> keysByElement = new Object2ObjectOpenHashMap<HudElement, CacheKey>();
    private final EnabledModuleStack elementSource;
    private final HudRenderer config;
    /**
     * Hidden elements seen on the previous bind, compared against the current set to find the ones
     * that were removed.
     */
    private final List<HudElement> lastElements = new ArrayList<HudElement>();
    private final ReusableCollections pool = new ReusableCollections();
    private final CacheHudRenderPipeline hudPass = new CacheHudRenderPipeline();
    private final CacheHudRenderer renderPass = new CacheHudRenderer();

    @Inject
    public CacheRenderController(FrameExecutor frameExecutor, EnabledModuleStack elementSource, HudRenderer config) {
        this.elementSource = elementSource;
        this.config = config;
        this.atlasAllocator = new AtlasManager();
        frameExecutor.getCommandRecorder().register(this);
        // Any change of GUI scale clears every frame and resets the atlas, because cached pixel
        // sizes depend on the GUI scale.
        ResizeListener.listeners.addListener((ResizeListener) (oldScale, newScale) -> this.invalidateAll());
    }

    @Override
    public void close() {
        this.atlasAllocator.close();
    }

    @Override
    public String name() {
        return CACHE_RENDER_ID;
    }

    @Override
    public void update2() {
    }

    @Override
    @MethodMarker
    public void bind(PassScheduler scheduler, ResourceHandleFactory factory) {
        // When shouldRender is false, nothing is synced or scheduled and cached state is kept as
        // it is.
        if (!this.config.shouldRender()) {
            return;
        }
        Iterable<HudElement> iterable = this.elementSource.getHiddenElements();
        // This also skips syncCacheableElements, so elements that disappeared stay cached until a
        // bind with a non-empty list.
        if (Iterables.isEmpty(iterable)) {
            return;
        }
        this.syncCacheableElements(iterable);
        List<RenderRequest> list = this.collectRequests(iterable);
        // The atlas pass runs only when something needs redrawing; with no requests, the cached
        // frames are reused unchanged.
        if (!list.isEmpty()) {
            Int2ObjectMap<List<CachedElementEntry>> int2ObjectMap = this.allocateAtlas(list, factory);
            scheduler.schedule(RenderPhase.GUI_START, this.hudPass, new CacheHudRenderPipeline.Data2(int2ObjectMap), 0);
        }
        RenderPhase phase = this.config.getGuiState();
        List<TextureHandle> activeHandles = this.atlasAllocator.getActiveTextureHandles();
        // The display pass is scheduled whenever any atlas texture is live, whether or not
        // anything was redrawn, with 100 as the last schedule argument against 0 for the atlas
        // pass.
        if (!activeHandles.isEmpty()) {
            CacheHudRenderer.RenderRequest renderRequest = new CacheHudRenderer.RenderRequest(iterable, activeHandles, this::getAtlasView);
            scheduler.schedule(phase, this.renderPass, renderRequest, 100);
        }
    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext stageContext) {
    }

    private void syncCacheableElements(Iterable<HudElement> iterable) {
        // Pooled set of the current elements, used for membership tests.
        Set<HudElement> set = this.pool.obtainSet("cacheableElements");
        Iterables.addAll(set, iterable);
        Iterator<HudElement> iterator = this.lastElements.iterator();
        while (iterator.hasNext()) {
            HudElement hudElement = iterator.next();
            if (set.contains(hudElement)) continue;
            // A removed element loses its key, its entry and its atlas space.
            this.removeElement(hudElement);
            iterator.remove();
        }
        this.lastElements.clear();
        Iterables.addAll(this.lastElements, iterable);
    }

    private List<RenderRequest> collectRequests(Iterable<HudElement> iterable) {
        List<RenderRequest> list = this.pool.obtainList("pendingRequests");
        for (HudElement hudElement : iterable) {
            double d = WindowHelper.getGuiScale();
            float f = (float)hudElement.getScale();
            // Pixel sizes round up: width 100 at scale 0.75 and GUI scale 2 gives 150, and height
            // 21 gives 31.5, so 32.
            int n = (int)Math.ceil((float)hudElement.getWidth() * f * d);
            int n2 = (int)Math.ceil((float)hudElement.getHeight() * f * d);
            this.updateEntry(list, hudElement, n, n2, hudElement.getRefreshRate());
        }
        return list;
    }

    private void updateEntry(List<RenderRequest> list, HudElement hudElement, int cachedWidth, int cachedHeight, int refreshRate) {
        // The key depends on both the element and its pixel size, so a resize produces a new key.
        CacheKey cacheKey = CacheKey.forElement(hudElement, cachedWidth, cachedHeight);
        CacheKey oldKey = this.keysByElement.get(hudElement);
        // Same key with a cached frame that is not yet due: nothing to do
        if (oldKey != null && oldKey.equals(cacheKey)) {
            RenderCacheEntry existing = this.entriesByKey.get(oldKey);
            if (existing != null && existing.frame != null) {
                // The refresh rate is updated even when the cached frame is kept.
                existing.setTargetFps(refreshRate);
                if (!existing.isDue(Platform2.millis())) {
                    return;
                }
            }
        }
        // A different key means the old image no longer matches, so the old entry is dropped and
        // its region released before the new key is stored.
        if (oldKey != null && !oldKey.equals(cacheKey)) {
            this.entriesByKey.remove(oldKey);
            this.atlasAllocator.release(oldKey);
        }
        this.keysByElement.put(hudElement, cacheKey);
        RenderCacheEntry renderCacheEntry = this.entriesByKey.get(cacheKey);
        long now = Platform2.millis();
        if (renderCacheEntry == null) {
            // A new entry has no frame, so the check below always requests it.
            renderCacheEntry = new RenderCacheEntry(cacheKey.toString(), hudElement, refreshRate);
            this.entriesByKey.put(cacheKey, renderCacheEntry);
        }
        renderCacheEntry.setTargetFps(refreshRate);
        // This is also reached when the early return did not apply, such as the same key with a
        // frame that is due; the stored size is updated before the request goes out.
        if (renderCacheEntry.frame == null || renderCacheEntry.cachedWidth != cachedWidth || renderCacheEntry.cachedHeight != cachedHeight || renderCacheEntry.isDue(now)) {
            renderCacheEntry.cachedWidth = cachedWidth;
            renderCacheEntry.cachedHeight = cachedHeight;
            list.add(new RenderRequest(cacheKey, renderCacheEntry));
        }
    }

    public AtlasRegion getAtlasView(HudElement hudElement) {
        CacheKey cacheKey = this.keysByElement.get(hudElement);
        if (cacheKey == null) {
            return null;
        }
        RenderCacheEntry renderCacheEntry = this.entriesByKey.get(cacheKey);
        return renderCacheEntry != null ? renderCacheEntry.frame : null;
    }

    private Int2ObjectMap<List<CachedElementEntry>> allocateAtlas(List<RenderRequest> list, ResourceHandleFactory factory) {
        if (list.isEmpty()) {
            return Int2ObjectMaps.emptyMap();
        }
        // Maps each key to its request, to avoid duplicate requests and to match allocation
        // results back to entries.
        Map<CacheKey, RenderRequest> map = this.pool.obtainMap("requestMap");
        for (RenderRequest request : list) {
            map.put(request.key, request);
        }
        List<AtlasManager.Request> allocationRequests = this.pool.obtainList("allocationRequests");
        for (RenderRequest request : list) {
            allocationRequests.add(new AtlasManager.Request(request.key, request.entry.cachedWidth, request.entry.cachedHeight));
        }
        // One batch call places every requested size; its result gives the regions, any grown
        // atlas sizes and the keys whose old regions were invalidated.
        AtlasManager.BatchResult batchResult = this.atlasAllocator.allocateBatch(allocationRequests, factory);
        // The atlas grew: drop the invalidated frames, re-request them and allocate again
        if (!batchResult.grownSizes.isEmpty()) {
            // Frames of invalidated keys are cleared first, so getAtlasView stops handing out
            // their old regions.
            for (CacheKey k : batchResult.invalidatedKeys) {
                RenderCacheEntry renderCacheEntry = this.entriesByKey.get(k);
                if (renderCacheEntry == null) continue;
                renderCacheEntry.frame = null;
            }
            for (CacheKey invalidatedKey : batchResult.invalidatedKeys) {
                // Keys that are already requested are skipped, so each key appears once in list
                // and map.
                if (map.containsKey(invalidatedKey)) continue;
                RenderCacheEntry renderCacheEntry = this.entriesByKey.get(invalidatedKey);
                if (renderCacheEntry == null) continue;
                RenderRequest renderRequest = new RenderRequest(invalidatedKey, renderCacheEntry);
                list.add(renderRequest);
                map.put(invalidatedKey, renderRequest);
            }
            allocationRequests.clear();
            for (RenderRequest request : list) {
                allocationRequests.add(new AtlasManager.Request(request.key, request.entry.cachedWidth, request.entry.cachedHeight));
            }
            // The second batch includes the invalidated entries, so they can be redrawn in this
            // same frame.
            batchResult = this.atlasAllocator.allocateBatch(allocationRequests, factory);
        }
        // Keys invalidated by the final batch lose their frame and are added to the request map if
        // missing; since updateEntry requests any entry whose frame is null, they are requested
        // again on the next bind if they are not drawn now.
        for (CacheKey key : batchResult.invalidatedKeys) {
            RenderCacheEntry entry = this.entriesByKey.get(key);
            if (entry == null) continue;
            entry.frame = null;
            if (map.containsKey(key)) continue;
            RenderRequest renderRequest = new RenderRequest(key, entry);
            list.add(renderRequest);
            map.put(key, renderRequest);
        }
        Int2ObjectMap<List<CachedElementEntry>> int2ObjectMap = this.pool.obtainIntMap("renderTaskMap");
        for (AtlasManager.Result result : batchResult.results) {
            RenderRequest renderRequest = map.get(result.key);
            // Results with no matching request or no region are skipped and are not rendered this
            // frame.
            if (renderRequest == null || result.region == null) continue;
            // The allocator's fresh flag becomes the entry's cacheable flag.
            CachedElementEntry cached = new CachedElementEntry(renderRequest.key, renderRequest.entry, result.region, result.fresh);
            // Entries are grouped by atlasIndex so that the pipeline opens one pass per atlas.
            List<CachedElementEntry> entryList = int2ObjectMap.get(result.atlasIndex);
            if (entryList == null) {
                entryList = new ArrayList<CachedElementEntry>();
                int2ObjectMap.put(result.atlasIndex, entryList);
            }
            entryList.add(cached);
        }
        return int2ObjectMap;
    }

    @Override
    public void onDispose() {
    }

    /**
     * Clearing frame is enough for updateEntry to request a redraw on the next bind;
     * nextRenderTime is reset to 0 as well.
     */
    public void invalidateElement(HudElement hudElement) {
        CacheKey cacheKey = this.keysByElement.get(hudElement);
        if (cacheKey == null) {
            return;
        }
        RenderCacheEntry renderCacheEntry = this.entriesByKey.get(cacheKey);
        if (renderCacheEntry == null) {
            return;
        }
        renderCacheEntry.frame = null;
        renderCacheEntry.nextRenderTime = 0L;
    }

    /**
     * Invalidates every entry and resets the atlas allocator; the keys stay mapped, so each
     * element is requested again at its current size on the next bind.
     */
    public void invalidateAll() {
        for (RenderCacheEntry renderCacheEntry : this.entriesByKey.values()) {
            renderCacheEntry.frame = null;
            renderCacheEntry.nextRenderTime = 0L;
        }
        this.atlasAllocator.reset();
    }

    /**
     * Does nothing for an element that was never cached; otherwise it frees the entry and its
     * atlas region.
     */
    public void removeElement(HudElement hudElement) {
        CacheKey cacheKey = this.keysByElement.remove(hudElement);
        if (cacheKey != null) {
            this.entriesByKey.remove(cacheKey);
            this.atlasAllocator.release(cacheKey);
        }
    }

    /**
     * One pending redraw: the key to allocate under, and the entry whose cached size sets the
     * region size.
     */
    static class RenderRequest {
        final CacheKey key;
        final RenderCacheEntry entry;

        RenderRequest(CacheKey key, RenderCacheEntry entry) {
            this.key = key;
            this.entry = entry;
        }
    }
}
