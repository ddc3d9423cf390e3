package net.selvotro.feather;

import com.google.common.collect.Iterables;

import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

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

/**
 * Render feature that caches HUD element output into persistent atlas textures.
 *
 * <p>During {@link #bind(RenderQueue2, ResourceLoader)}, changed or uncached elements are assigned
 * texture-atlas regions and rendered through {@link GuiPass}. The cached result can be read through
 * {@link #getCachedTexture(AbstractLayoutElement)} or {@link #getTextureOrLast(AbstractLayoutElement)}.</p>
 */
@Singleton
public class CacheFeature implements RenderFeature, Marker4 {

    /** Logical pass id associated with this feature. */
    private static final String CACHE_ID = "feather:cache_render";
    /** Manages atlas allocation, texture reuse, and region uploads. */
    private final TextureAtlasManager atlasAllocator;
    /** Maps each cache key to the persistent raster state for its element. */
    private final Map<CacheKey, RenderCacheEntry> cacheEntries = new Object2ObjectOpenHashMap();
    /** Maps each element to its current cache key. */
    private final Map<AbstractLayoutElement, CacheKey> elementKeys = new Object2ObjectOpenHashMap();
    /** Source of enabled hud elements to render. */
    private final EnabledHudModuleStack hudModuleStack;
    /** Coordinates hud module rendering. */
    private final SceneHudRenderer hudModuleRenderer;
    /** Snapshot of cacheable elements for the current frame. */
    private final List<AbstractLayoutElement> cacheableElements = new ArrayList<>();

    /** Change counter from the module stack used to detect updates. */
    private long lastVersion = -1L;
    /** Forces one element refresh before version-based checks resume. */
    private boolean dirty = true;
    /** Reusable scratch collections for frame orchestration. */
    private final ScratchCollections scratchPool = new ScratchCollections();
    /** Task-based renderer that draws elements into atlas allocations. */
    private final GuiPass guiPass = new GuiPass();
    /** Presents cached atlas textures back into the HUD render list. */
    private final CacheHudRenderer displayPass = new CacheHudRenderer();

    /**
     * Creates the feature, registers it with the frame executor, and subscribes to resize events.
     *
     * @param frameExecutor frame executor providing the pass registry.
     * @param hudModuleStack source of enabled hud modules.
     * @param hudModuleRenderer renderer that exposes the active HUD phase and readiness state.
     */
    @Inject
    public CacheFeature(FrameExecutor frameExecutor, EnabledHudModuleStack hudModuleStack, SceneHudRenderer hudModuleRenderer) {
        this.hudModuleStack = hudModuleStack;
        this.hudModuleRenderer = hudModuleRenderer;
        this.atlasAllocator = new TextureAtlasManager();
        frameExecutor.getPassRegistry().register(this);
        // Every window resize runs reset(), which drops all atlas contents and forces the next
        // bind to rebuild the element snapshot.
        ResizeListener.RESIZE_LISTENERS.add((width, height) -> reset());
    }

    /** Releases all atlas textures owned by this feature. */
    @Override
    public void close() {
        this.atlasAllocator.close();
    }

    /** Returns the id of this feature. */
    @Override
    public String getName() {
        return CACHE_ID;
    }

    /** Nothing to initialize. */
    @Override
    public void initialize() {
    }

    /**
     * Collects one frame of cache work and enqueues both the offscreen atlas update and the HUD
     * presentation commands.
     *
     * <p>The bind flow evicts stale entries, determines which cacheable elements need new pixels,
     * resolves atlas allocations for those requests, and enqueues the present task.</p>
     *
     * @param queue render queue that receives GUI work and presentation work.
     * @param resourcePool resource source used by atlas allocation.
     */
    @ProfileMethod
    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // When the HUD renderer cannot render, the whole frame is skipped: no snapshot refresh, no
        // eviction and nothing enqueued.
        if (!this.hudModuleRenderer.canRender()) {
            return;
        }

        refreshElements();
        // With no cacheable elements nothing is enqueued, and eviction is not reached either.
        if (cacheableElements.isEmpty()) {
            return;
        }

        // Eviction runs before requests are collected, so regions of dropped elements are released
        // before this frame's batch allocation.
        evictStaleEntries();

        List<CacheRequest> pendingRequests = collectPendingRequests();
        if (!pendingRequests.isEmpty()) {
            Int2ObjectMap<List<CacheAllocation>> renderTaskMap = allocateAndBuildTasks(pendingRequests, resourcePool);
            // The atlas update goes to GUI_START with priority 0. Presentation below uses the
            // renderer's current phase with priority 100.
            queue.enqueue(RenderPhase.GUI_START, this.guiPass, new GuiPass.TaskData(renderTaskMap), 0);
        }

        RenderPhase displayPhase = this.hudModuleRenderer.getPhase();
        // Presentation is enqueued only while the allocator reports at least one active atlas
        // texture.
        List<TextureHandle> atlasTextureHandles = this.atlasAllocator.getActiveTextureHandles();
        if (!atlasTextureHandles.isEmpty()) {
            // The lookup is passed as a method reference, so front buffers are read when the
            // present task calls it. Elements without one yield null.
            CacheHudRenderer.RenderData displayData = new CacheHudRenderer.RenderData(this.cacheableElements, atlasTextureHandles, this::getCachedTexture);
            queue.enqueue(displayPhase, this.displayPass, displayData, 100);
        }
    }

    /**
     * Rebuilds the cacheable-element snapshot when the module version changes or the feature is dirty.
     */
    private void refreshElements() {
        long currentVersion = this.hudModuleStack.getChangeCount();
        // lastVersion starts at -1 and dirty at true, so the first bind always rebuilds. Later
        // rebuilds need a changed count, markDirty or reset.
        if (!this.dirty && currentVersion == lastVersion) {
            return;
        }
        // The list is refilled in place, so the snapshot never mixes elements from an older stack
        // version.
        this.cacheableElements.clear();
        Iterable<AbstractLayoutElement> fresh = this.hudModuleStack.getAtlasCachedElements();
        Iterables.addAll(this.cacheableElements, fresh);
        this.lastVersion = currentVersion;
        this.dirty = false;
    }

    /**
     * Releases cache entries and atlas regions for elements that are no longer cacheable.
     */
    private void evictStaleEntries() {
        // A set turns the membership test below into a hash lookup instead of a list scan per
        // cached element.
        Set<AbstractLayoutElement> currentSet = this.scratchPool.borrowSet("cacheableElements");
        currentSet.addAll(this.cacheableElements);

        Iterator<Map.Entry<AbstractLayoutElement, CacheKey>> it = this.elementKeys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AbstractLayoutElement, CacheKey> entry = it.next();
            if (!currentSet.contains(entry.getKey())) {
                CacheKey key = entry.getValue();
                this.cacheEntries.remove(key);
                this.atlasAllocator.deallocate(key);
                // Removal goes through the iterator because elementKeys is being iterated. The
                // entry and its atlas region are released first.
                it.remove();
            }
        }
    }

    /**
     * Creates cache requests for cacheable elements whose current front buffer is missing or no
     * longer matches the dimensions or refresh interval demanded this frame.
     *
     * @return requests that should be rendered this frame.
     */
    private List<CacheRequest> collectPendingRequests() {
        List<CacheRequest> pendingRequests = this.scratchPool.borrowList("pendingRequests");
        double guiScale = WindowInfo.getGuiScale();
        for (AbstractLayoutElement cachedElement : this.cacheableElements) {
            float scale = (float) cachedElement.getScale();
            // Pixel size is layout size times element scale times GUI scale, rounded up. Width
            // 33.3, scale 1 and GUI scale 1.5 give ceil(49.95) = 50.
            int scaledWidth = (int) Math.ceil(cachedElement.getWidth() * scale * guiScale);
            int scaledHeight = (int) Math.ceil(cachedElement.getHeight() * scale * guiScale);
            enqueueRequest(pendingRequests, cachedElement, scaledWidth, scaledHeight, cachedElement.getTargetFps());
        }
        return pendingRequests;
    }

    /**
     * Appends one cache request when the current entry does not satisfy the desired dimensions or
     * update interval.
     */
    private void enqueueRequest(List<CacheRequest> pendingRequests, AbstractLayoutElement element, int width, int height, int fps) {
        CacheKey newKey = CacheKey.forElement(element, width, height);
        CacheKey currentKey = this.elementKeys.get(element);

        // This is the fast path: the key is unchanged and a finished front buffer exists. The new
        // fps is stored before isDue, so a changed rate affects this frame's check.
        if (currentKey != null && currentKey.equals(newKey)) {
            RenderCacheEntry entry = this.cacheEntries.get(currentKey);
            if (entry != null && entry.frontBuffer != null) {
                entry.setTargetFps(fps);
                if (!entry.isDue(Platform2.millis())) {
                    return;
                }
            }
        }

        // A changed key drops the old entry and its atlas region before the element is mapped to
        // the new key.
        if (currentKey != null && !currentKey.equals(newKey)) {
            this.cacheEntries.remove(currentKey);
            this.atlasAllocator.deallocate(currentKey);
        }

        this.elementKeys.put(element, newKey);

        // An entry can already exist under newKey when the fast path fell through, so it is reused
        // rather than replaced.
        RenderCacheEntry entry = this.cacheEntries.get(newKey);
        long now = Platform2.millis();
        if (entry == null) {
            entry = new RenderCacheEntry(newKey.toString(), element, fps);
            this.cacheEntries.put(newKey, entry);
        }
        entry.setTargetFps(fps);

        // pendingCount and skipCount hold the last requested width and height, and
        // allocateAndBuildTasks sends them to the atlas as the region size. A missing front
        // buffer, a size change or a due refresh each trigger a request.
        boolean needsUpdate = entry.frontBuffer == null || entry.pendingCount != width || entry.skipCount != height || entry.isDue(now);
        if (needsUpdate) {
            entry.pendingCount = width;
            entry.skipCount = height;
            pendingRequests.add(new CacheRequest(newKey, entry));
        }
    }

    /**
     * Returns the finished cached texture for an element when available.
     *
     * @param element source hud element.
     * @return cached atlas texture, or {@code null} if no completed front buffer exists yet.
     */
    public TextureRegion3 getCachedTexture(AbstractLayoutElement element) {
        // Null covers three cases: the element was never seen, its entry was removed, or no front
        // buffer exists yet or since invalidation.
        CacheKey cacheKey = this.elementKeys.get(element);
        if (cacheKey == null) {
            return null;
        }
        RenderCacheEntry entry = this.cacheEntries.get(cacheKey);
        return entry != null ? entry.frontBuffer : null;
    }

    /**
     * Returns the current cached texture or, when there is none, the last valid back buffer
     * retained by the entry.
     *
     * @param element source hud element.
     * @return most appropriate retained texture for display, or {@code null} if none exists.
     */
    public TextureRegion3 getTextureOrLast(AbstractLayoutElement element) {
        CacheKey cacheKey = this.elementKeys.get(element);
        if (cacheKey == null) {
            return null;
        }
        RenderCacheEntry entry = this.cacheEntries.get(cacheKey);
        if (entry == null) {
            return null;
        }
        if (entry.frontBuffer != null) {
            return entry.frontBuffer;
        }
        // The back buffer is used only while it reports itself valid. Otherwise the result is
        // null, as for a missing entry.
        TextureRegion3 last = entry.backBuffer;
        return last != null && last.isValid() ? last : null;
    }

    /**
     * Allocates atlas space for the pending requests and builds the GUI render tasks that populate
     * their assigned regions.
     *
     * <p>Atlas growth can invalidate prior allocations. When that happens this method requeues any
     * affected entries and allocates again so they are repainted at their new coordinates.</p>
     *
     * @param pendingRequests requests that still need a fresh atlas region.
     * @param resourcePool resource source passed to atlas allocation.
     * @return render tasks grouped by atlas slot for {@link GuiPass}.
     */
    private Int2ObjectMap<List<CacheAllocation>> allocateAndBuildTasks(List<CacheRequest> pendingRequests, ResourceLoader resourcePool) {
        // bind never calls this with an empty list, but the shared empty map keeps the method
        // usable on its own.
        if (pendingRequests.isEmpty()) {
            return Int2ObjectMaps.emptyMap();
        }

        // requestMap tracks every key already requested this frame. This keeps requeued
        // invalidated keys from being added twice and lets allocations be matched back to
        // requests.
        Map<CacheKey, CacheRequest> requestMap = this.scratchPool.borrowMap("requestMap");
        for (CacheRequest req : pendingRequests) {
            requestMap.put(req.key, req);
        }

        List<TextureAtlasManager.AtlasRequest> allocationRequests = this.scratchPool.borrowList("allocationRequests");
        for (CacheRequest request : pendingRequests) {
            allocationRequests.add(new TextureAtlasManager.AtlasRequest(request.key, request.entry.pendingCount, request.entry.skipCount));
        }

        TextureAtlasManager.AtlasResponse allocationResult = atlasAllocator.allocateBatch(allocationRequests, resourcePool);

        // When an atlas grew, the invalidated keys lose their front buffers, so getCachedTexture
        // stops returning them. They are then added to the batch, and the whole batch is allocated
        // a second time.
        if (!allocationResult.grownAtlases.isEmpty()) {
            for (CacheKey invalidatedKey : allocationResult.invalidatedKeys) {
                RenderCacheEntry entry = this.cacheEntries.get(invalidatedKey);
                if (entry != null) {
                    entry.frontBuffer = null;
                }
            }

            for (CacheKey invalidatedKey : allocationResult.invalidatedKeys) {
                if (!requestMap.containsKey(invalidatedKey)) {
                    RenderCacheEntry entry = this.cacheEntries.get(invalidatedKey);
                    if (entry != null) {
                        CacheRequest newRequest = new CacheRequest(invalidatedKey, entry);
                        pendingRequests.add(newRequest);
                        requestMap.put(invalidatedKey, newRequest);
                    }
                }
            }

            // The request list is rebuilt from pendingRequests, which now includes the requeued
            // keys, so the second allocation covers them too.
            allocationRequests.clear();
            for (CacheRequest request : pendingRequests) {
                allocationRequests.add(new TextureAtlasManager.AtlasRequest(request.key, request.entry.pendingCount, request.entry.skipCount));
            }

            allocationResult = atlasAllocator.allocateBatch(allocationRequests, resourcePool);
        }

        // Keys invalidated by the final allocation lose their front buffer, and any not yet
        // requested are added here. If such a key got no allocation in this result it gets no
        // task, and its null front buffer makes the next bind request it again.
        for (CacheKey invalidatedKey : allocationResult.invalidatedKeys) {
            RenderCacheEntry invalidatedEntry = cacheEntries.get(invalidatedKey);
            if (invalidatedEntry == null) {
                continue;
            }
            invalidatedEntry.frontBuffer = null;

            if (!requestMap.containsKey(invalidatedKey)) {
                CacheRequest newRequest = new CacheRequest(invalidatedKey, invalidatedEntry);
                pendingRequests.add(newRequest);
                requestMap.put(invalidatedKey, newRequest);
            }
        }

        Int2ObjectMap<List<CacheAllocation>> renderTaskMap = this.scratchPool.borrowIntMap("renderTaskMap");

        for (TextureAtlasManager.AtlasRequestResult allocation : allocationResult.allocations) {
            CacheRequest request = requestMap.get(allocation.key);
            // Allocations without a matching request or without a view produce no task. Their
            // entries keep their previous front buffer state.
            if (request == null || allocation.view == null) {
                continue;
            }
            CacheAllocation task = new CacheAllocation(request.key, request.entry, allocation.view, allocation.isNewAllocation);
            // Tasks are grouped by atlas slot so GuiPass receives one list per atlas texture.
            List<CacheAllocation> taskList = renderTaskMap.get(allocation.atlasIndex);
            if (taskList == null) {
                taskList = new ArrayList<>();
                renderTaskMap.put(allocation.atlasIndex, taskList);
            }
            taskList.add(task);
        }

        return renderTaskMap;
    }

    /**
     * No-op.
     *
     * <p>Cached textures and allocation state survive frame boundaries.</p>
     */
    @Override
    public void onAfterFrame() {
    }

    /**
     * Returns one atlas texture wrapper by slot index.
     *
     * @param atlasIndex atlas slot requested by downstream presentation code.
     * @return GPU texture wrapper for that atlas slot.
     */
    public RhiTexture getAtlasTexture(int atlasIndex) {
        return this.atlasAllocator.getTexture(atlasIndex);
    }

    /**
     * Invalidates one element by clearing its front buffer and scheduling an immediate refresh.
     *
     * @param element hud element whose cached texture should be discarded.
     */
    public void invalidate(AbstractLayoutElement element) {
        CacheKey cacheKey = this.elementKeys.get(element);
        if (cacheKey == null) {
            return;
        }
        RenderCacheEntry entry = this.cacheEntries.get(cacheKey);
        if (entry == null) {
            return;
        }
        // A null front buffer alone already makes the next enqueueRequest issue a request, since
        // the fast path needs a finished buffer.
        entry.frontBuffer = null;
        entry.nextUpdate = 0L;
    }

    /** Forces the next bind pass to rebuild the cacheable-element snapshot. */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Clears entry refresh state and resets all atlas textures owned by the feature.
     *
     * <p>This runs when the window is resized.</p>
     */
    public void reset() {
        // Entries and element keys survive a reset, and only their buffers and timers are cleared.
        // Every cached element is therefore requested again on the next bind.
        for (RenderCacheEntry entry : this.cacheEntries.values()) {
            entry.frontBuffer = null;
            entry.nextUpdate = 0L;
        }
        this.atlasAllocator.clear();
        this.dirty = true;
    }

    /**
     * Removes one element and its retained cache entry from the feature state.
     *
     * @param element hud element whose cache state should be discarded completely.
     */
    public void remove(AbstractLayoutElement element) {
        // Unlike invalidate, this drops the key mapping too, so getCachedTexture returns null
        // until the element is requested again.
        CacheKey cacheKey = this.elementKeys.remove(element);
        if (cacheKey != null) {
            this.cacheEntries.remove(cacheKey);
            this.atlasAllocator.deallocate(cacheKey);
        }
    }

    /**
     * Represents one element refresh request for the current frame, pairing the cache key with
     * its backing cache entry.
     */
    static class CacheRequest {
        /** Cache key that identifies the atlas slot. */
        final CacheKey key;
        /** Mutable raster state updated as this request completes. */
        final RenderCacheEntry entry;

        /**
         * Creates one cache request pairing.
         *
         * @param key atlas cache key.
         * @param entry mutable cache entry to refresh.
         */
        CacheRequest(CacheKey key, RenderCacheEntry entry) {
            this.key = key;
            this.entry = entry;
        }
    }
}
