/*
 * Keeps a keyed cache of render results in rectangular slots packed into one or more GPU atlas
 * pages, and renders the slots that need it once per frame. Callers request a target by key: a hit
 * touches the eviction policy and may re-queue a render, while a miss allocates a rect from the
 * packing strategy, evicting once and retrying if there is no space. Queued requests are drawn in
 * a render-graph pass through the entry renderer in ascending priority order, with optional setup
 * and teardown around the batch. beginPass resets the per-frame queue and counters and must run
 * before a frame's requests, while endPass drops leftover targets and may defragment multi-page
 * layouts. Page creation is checked against an optional memory budget, evicting entries by bytes
 * when usage is high.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.selvotro.feather.renderer.debug.renderdoc.RenderDocCaptureScope;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A generic GPU texture atlas that packs and caches render results into shared textures.
 * Supports dynamic page creation, multi-phase rendering, priority-based eviction,
 * memory budgeting and defragmentation.
 * Reuses AtlasStats strategies for packing.
 *
 * @param <T> Target type
 * @param <K> Key type (identity key)
 * @param <E> Cache entry type
 */
public class RenderAtlas<T, K, E extends SlotEntry<K>> implements GpuCommandEncoder<K> {

    static final Logger logger = LoggerFactory2.createWishLogger("RdgAtlas", Level.OFF);
    private static final FeatherAssert warnLogger = Assertions.forName("RdgAtlas");
    /**
     * Used as the queue priority for every update phase enqueued in bindState.
     */
    public static final int LOWEST_PRIORITY = Integer.MIN_VALUE;

    // === Configuration ===
    final String name;
    private final RdgAtlasConfig config;
    /**
     * Package-private so related classes can read it; the defragmenter exists only when this is a
     * MultiPagePackingStrategy.
     */
    final AtlasStats packingStrategy;
    /**
     * Every eviction call on it is passed queuedKeys::contains as its predicate, and both remove
     * and clear keep it in step with the entries map.
     */
    private final EvictableCache<K> evictionPolicy;
    /**
     * Sorted by phase id in the constructor and unmodifiable, so getUpdatePhases can hand it out
     * directly.
     */
    private final List<RenderPhase> updatePhases;

    // === Factories ===
    private final AtlasTypes.EntryFactory<T, K, E> entryFactory;
    /**
     * Optional; the methods that take only a target need it and, without it, warn and return an
     * empty handle or false.
     */
    @Nullable private final AtlasTypes.KeyExtractor<T, K> keyExtractor;
    final AtlasTypes.EntryRenderer<E> entryRenderer;
    /**
     * When present, gives one square side per target, used both for the first allocation and for
     * re-slotting in renderBatch; without it the config supplies width and height separately.
     */
    @Nullable final AtlasTypes.SlotSizeProvider<T> slotSizer;
    /**
     * Called before each batch with pageWidth and pageHeight; batchTeardown runs in a finally
     * block after the batch, even if rendering throws.
     */
    @Nullable final AtlasTypes.SizeListener batchSetup;
    @Nullable final AtlasTypes.RefreshAction batchTeardown;

    // === State ===
    /** All cached entries by key */
    private final Map<K, E> entries = new ConcurrentHashMap<>();

    /** Eviction notification callback */
    @Nullable private AtlasTypes.EvictionListener<K, E> evictionCallback;

    /** Pending render requests for current frame */
    List<RenderRequest<T, K, E>> pendingRequests = new ArrayList<>();

    /** Swap buffer for request recycling */
    List<RenderRequest<T, K, E>> spareRequests = new ArrayList<>();

    /** Keys already in pendingRequests this frame */
    private final Set<K> queuedKeys = new HashSet<>();

    /** Generation counter */
    private final AtomicInteger generation = new AtomicInteger(0);

    /** GPU pages */
    final List<AtlasPage> pages = new ArrayList<>();

    /** Current page dimensions */
    int pageWidth, pageHeight;

    // === Update phase handler ===
    private final UpdatePhase updatePhase;

    // === Optimization ===
    @Nullable private final PageRebalancer<K, E> defragmenter;

    // === Statistics ===
    private int defragCount = 0;
    /**
     * Starts at 0, so the first cooldown check in maybeDefragment passes; it is only updated when
     * a defragment run actually relocates entries.
     */
    private long lastDefragMillis = 0;
    private static final long DEFRAG_COOLDOWN_MS = 5000;

    // === Metrics ===
    private int requestCount = 0;
    /**
     * These per-frame counters are zeroed in beginPass and exposed through the generic getters
     * below, so their values cover only the frame since the last beginPass.
     */
    private int hitCount = 0;
    int renderCount = 0;
    private int evictionCount = 0;

    // ── Construction ─────────────────────────────────────────────────────
    RenderAtlas(PipelineBuilder<T, K, E> builder) {
        // The name, config, strategy, policy, factory and renderer are required and throw
        // NullPointerException with the given message; the extractor, size provider, setup and
        // teardown may be null.
        this.name = Objects.requireNonNull(builder.name, "name required");
        this.config = Objects.requireNonNull(builder.config, "config required");
        this.packingStrategy = Objects.requireNonNull(builder.strategy, "packingStrategy required");
        this.evictionPolicy = Objects.requireNonNull(builder.policy, "evictionPolicy required");

        // An atlas with no phases could never be scheduled by bindState, so construction is
        // rejected after logging a warning.
        if (builder.phases.isEmpty()) {
            warnLogger.warn("updatePhases must not be empty");
            throw new IllegalStateException("updatePhases must not be empty");
        }

        // Copies before sorting so the builder's list is left as it was; phases with ids 3 and 1
        // end up as [1, 3].
        List<RenderPhase> sorted = new ArrayList<>(builder.phases);
        sorted.sort(Comparator.comparingInt(RenderPhase::getId));
        this.updatePhases = Collections.unmodifiableList(sorted);
        this.entryFactory = Objects.requireNonNull(builder.factory, "entryFactory required");
        this.keyExtractor = builder.extractor;
        this.entryRenderer = Objects.requireNonNull(builder.renderer, "entryRenderer required");
        this.slotSizer = builder.provider;
        this.batchSetup = builder.setup;
        this.batchTeardown = builder.teardown;

        // Initialize dimensions
        this.pageWidth = config.getInitialPageSize();
        // Both dimensions come from the same initial size; this class sets them only here and uses
        // them only as arguments to batchSetup.
        this.pageHeight = config.getInitialPageSize();

        // Create the update phase handler
        this.updatePhase = new UpdatePhase();
        // Create defragmenter for MultiPagePackingStrategy
        if (packingStrategy instanceof MultiPagePackingStrategy) {
            this.defragmenter = new PageRebalancer<>();
        } else {
            this.defragmenter = null;
        }

        logger.info("Created {} with {} packing, {} eviction, update phases {}{}",
            name, packingStrategy.getAlgorithm(), evictionPolicy.getPolicy(), updatePhases,
            defragmenter != null ? ", defragmentation enabled" : "");
    }

    // ── Request Interface ────────────────────────────────────────────────

    /** Request with default priority */
    public AtlasHandle<K> request3(T target) {
        // 100 is the default priority; because batches sort ascending, a request with priority 50
        // renders before one with 100.
        return requestWithPriority(target, 100);
    }

    /** Request with priority */
    public AtlasHandle<K> requestWithPriority(T target, int priority) {
        if (keyExtractor == null) {
            warnLogger.warn("request(target) requires a keyExtractor; use request(key, target) instead");
            return AtlasHandle.empty();
        }
        // The key comes from the target, so two targets that map to the same key share one cache
        // entry.
        K key = keyExtractor.extractKey(target);
        return requestEntry(key, target, priority);
    }

    /** Request for specific key */
    public AtlasHandle<K> request2(K key, T target) {
        return requestEntry(key, target, 100);
    }

    /** Request for specific key with priority */
    public AtlasHandle<K> enqueueKey(K key, T target, int priority) {
        return requestEntry(key, target, priority);
    }

    /** Internal request logic */
    private AtlasHandle<K> requestEntry(K key, T target, int priority) {
        E entry = entries.get(key);
        // Counted before the lookup, so hits and misses both add to the request total used by the
        // hit rate.
        requestCount++;

        if (entry != null) {
            // Cache hit - touch entry
            hitCount++;
            evictionPolicy.recordAccess(key);
            entry.touch();
            // enqueueRender ignores keys already queued this frame, so repeated requests for one
            // key in a frame add at most one render.
            if (needsRender(entry, target)) enqueueRender(entry, target, priority);
            // The handle carries the generation current at request time, which beginPass raises
            // once per frame.
            return new AtlasHandle<>(entry, this, generation.get());
        }

        // Cache miss - allocate new
        entry = allocateEntry(target, key);
        if (entry == null) {
            // Need eviction
            int evicted = evictCount(1);
            evictionCount += evicted;

            entry = allocateEntry(target, key);
            if (entry == null) {
                // On this path nothing is added to entries or the eviction policy, and the caller
                // gets an empty handle.
                warnLogger.fail("Cannot allocate entry for {} after eviction, atlas exhausted", key);
                return AtlasHandle.empty();
            }
        }

        entries.put(key, entry);
        // The policy tracks the new key with the entry's cost as its priority, alongside the
        // access records kept for hits.
        evictionPolicy.putWithPriority(key, entry.getCost());
        // New entries are queued at once; if the per-frame cap is reached the entry stays cached
        // but is not queued this frame.
        enqueueRender(entry, target, priority);
        return new AtlasHandle<>(entry, this, generation.get());
    }

    /** Check if entry is cached and ready */
    public boolean isCached(T target) {
        if (keyExtractor == null) {
            warnLogger.warn("isCached(target) requires a keyExtractor");
            return false;
        }
        K key = keyExtractor.extractKey(target);
        E entry = entries.get(key);
        // Unlike getIfCached, this check neither records an access nor touches the entry, so
        // polling does not keep an entry alive.
        return entry != null && entry.isReady();
    }

    /** Get cached entry if exists */
    public AtlasHandle<K> getIfCached(T target) {
        if (keyExtractor == null) {
            warnLogger.warn("getIfCached(target) requires a keyExtractor");
            return AtlasHandle.empty();
        }
        K key = keyExtractor.extractKey(target);
        E entry = entries.get(key);
        // Returns a handle even when the entry has not finished rendering; use isCached to check
        // readiness.
        if (entry != null) {
            // Update time window for this accessed entry
            evictionPolicy.recordAccess(key);
            entry.touch();
            return new AtlasHandle<>(entry, this, generation.get());
        }
        return AtlasHandle.empty();
    }

    // ── GpuCommandEncoder Implementation ──────────────────────────────────────
    @Override
    public void bindState(RenderQueue2 queue, ResourceLoader resourcePool) {
        // The same UpdatePhase handler is queued once for each configured phase, in ascending
        // phase id order.
        for (RenderPhase phase : updatePhases) {
            queue.enqueue(phase, updatePhase, LOWEST_PRIORITY);
        }
    }

    @Override
    public boolean isReady() {
        // Reports whether render requests are waiting, and getWidth below reports how many.
        return !pendingRequests.isEmpty();
    }

    @Override
    public int getWidth() {
        return pendingRequests.size();
    }

    @Override
    public void beginPass() {
        // Raising the generation first means handles created during the new frame carry a higher
        // number than any handle from earlier frames.
        generation.incrementAndGet();
        pendingRequests.clear();
        queuedKeys.clear();
        requestCount = 0;
        hitCount = 0;
        renderCount = 0;
        evictionCount = 0;
        defragCount = 0;

        // Advance time window for all requests this frame
        evictionPolicy.advanceTime(System.currentTimeMillis());
    }

    @Override
    public void endPass() {
        // Clear all references after render completes
        for (RenderRequest<T, K, E> request : pendingRequests) {
            // After renderBatch swaps lists, this list holds only requests added since the batch
            // ran; entries in the rendered batch already had their targets cleared.
            request.entry().clearTarget();
        }

        // Clear the list
        pendingRequests.clear();

        // Check for defragmentation if enabled
        maybeDefragment();

        if (WishFlags.isDebug() && requestCount > 0) {
            logger.debug("{}: requests={}, hits={}, renders={}, evictions={}, defrag={}, utilization={}%",
                name, requestCount, hitCount, renderCount, evictionCount, defragCount,
                packingStrategy.getUtilization() * 100);
        }
    }

    public void invalidate(K key) {
        E entry = entries.get(key);
        if (entry != null) {
            // Only marks the entry; the render is queued by the next request for the key, since
            // needsRender then sees the update flag.
            entry.markNeedsUpdate();
        }
    }

    public void invalidateWhere(Predicate<K> predicate) {
        // Iterating the ConcurrentHashMap does not throw if entries change meanwhile, though such
        // changes may or may not be seen.
        for (Map.Entry<K, E> e : entries.entrySet()) {
            if (predicate.test(e.getKey())) {
                e.getValue().markNeedsUpdate();
            }
        }
    }

    @Override
    public void flush() {
        // Marks every cached entry; as with invalidate, renders are queued only when each key is
        // requested again.
        for (E entry : entries.values()) {
            entry.markNeedsUpdate();
        }
    }

    /**
     * Also the path every eviction takes, so the eviction callback fires for explicit removals and
     * policy evictions alike.
     */
    public boolean remove(K key) {
        E entry = entries.remove(key);
        if (entry != null) {
            int allocId = entry.getAllocationId();
            // A negative allocation id means there is no packed rect to give back to the strategy.
            if (allocId >= 0) packingStrategy.release(allocId);
            evictionPolicy.remove(key);
            // Clearing the queued flag lets the same key be queued again if it is requested later
            // in this frame.
            queuedKeys.remove(key);
            if (evictionCallback != null) evictionCallback.onEntryEvicted(key, entry);
            return true;
        }
        return false;
    }

    public void setEvictionCallback(@Nullable AtlasTypes.EvictionListener<K, E> callback) {
        this.evictionCallback = callback;
    }

    @Override
    public void clear() {
        // Drops every entry and allocation without calling the eviction callback, unlike remove.
        pendingRequests.clear();
        queuedKeys.clear();
        entries.clear();
        packingStrategy.clear();
        evictionPolicy.clear();

        // Release all GPU pages and release budget
        MemoryBudget budget = config.getMemoryBudget();
        for (AtlasPage page : pages) {
            // Each page's bytes go back to the budget before it is closed, then the budget is
            // reset.
            if (budget != null) budget.release(page.getByteSize());
            page.close();
        }
        pages.clear();
        if (budget != null) {
            budget.reset();
        }
    }

    @Override
    @Nullable
    public RhiTexture getTexture(int page) {
        // Out-of-range page indexes, including negative ones, return null instead of throwing.
        if (page >= 0 && page < pages.size()) {
            return pages.get(page).getColorTexture();
        }
        return null;
    }

    @Override
    @Nullable
    public AtlasPage getSampler(int page) {
        if (page >= 0 && page < pages.size()) {
            return pages.get(page);
        }
        return null;
    }

    @Override
    public boolean bindBuffer(int index, GlStateSnapshot stateManager) {
        // Returns the page's readiness for indexes in range and false otherwise; the state
        // snapshot is not used here.
        if (index >= 0 && index < pages.size()) {
            return pages.get(index).isReady();
        }
        return false;
    }

    // ── Defragmentation API ──────────────────────────────────────────────

    /** Check if defragmentation is enabled (MultiPagePackingStrategy in use) */
    public boolean isDefragEnabled() {
        return defragmenter != null && packingStrategy instanceof MultiPagePackingStrategy;
    }

    /** Check if defragmentation should be triggered based on current state */
    public boolean shouldDefragment() {
        if (defragmenter == null || !(packingStrategy instanceof MultiPagePackingStrategy)) return false;
        // The rebalancer decides from the current pages and the strategy's per-page state whether
        // any page is sparse enough to repack.
        return defragmenter.hasSparsePages(pages, (MultiPagePackingStrategy) packingStrategy);
    }

    /** Run defragmentation and relocate textures. Returns statistics. */
    public DefragmentationResult defragment() {
        if (defragmenter == null || !(packingStrategy instanceof MultiPagePackingStrategy)) {
            return DefragmentationResult.empty();
        }

        MultiPagePackingStrategy multiStrategy = (MultiPagePackingStrategy) packingStrategy;

        // 1. Plan rebalancing
        List<PageRebalancer.RelocationPlan<K>> plans = defragmenter.planRebalance(pages, multiStrategy, entries);

        if (plans.isEmpty()) {
            return DefragmentationResult.empty();
        }

        // 2. Apply plans using the relocate callback
        DefragmentationResult result = defragmenter.applyPlans(plans, multiStrategy, entries, this::relocateEntry);

        // Only a run that moved something counts and restarts the cooldown, so a run with no moves
        // may be retried at the next endPass.
        if (result.hasRelocations()) {
            this.defragCount++;
            this.lastDefragMillis = System.currentTimeMillis();

            logger.info("{}: Defragmented {} entries, utilization {:.1f}%→{:.1f}%",
                name, result.getEntriesRelocated(),
                result.getUtilizationBefore() * 100,
                result.getUtilizationAfter() * 100);
        }

        return result;
    }

    /** Relocate an entry to new position (for defragmentation) */
    private void relocateEntry(E entry, int newId, int newPageIndex, AtlasStats.PackedRect newRect) {
        // toSlot supplies the page size for the new slot, so an entry moved to a page of another
        // size gets that page's dimensions.
        AtlasSlot newSlot = toSlot(newPageIndex, newRect);
        entry.reassign(newId, newSlot);
    }

    /** Run defragmentation when enabled, past the cooldown and needed */
    private void maybeDefragment() {
        // Checks run cheapest first: enabled, then cooldown, then the sparse-page scan.
        if (!isDefragEnabled()) return;

        long now = System.currentTimeMillis();
        // With the last run at 10,000 ms and now at 13,000 ms, the 3,000 ms gap is under 5,000 ms
        // and the check stops here.
        if (now - lastDefragMillis < DEFRAG_COOLDOWN_MS) return;

        if (shouldDefragment()) {
            defragment();
        }
    }

    // ── State Queries ────────────────────────────────────────────────────

    @Override
    public int getVertexCount() {
        // The generic counters map to request, hit, render and eviction totals for the current
        // frame, in that order.
        return requestCount;
    }

    @Override
    public int getIndexCount() {
        return hitCount;
    }

    @Override
    public int getInstanceCount() {
        return renderCount;
    }

    @Override
    public int getPrimitiveCount() {
        return evictionCount;
    }

    /** Get defrag operation count this frame */
    public int getDefragCount() {
        return defragCount;
    }

    @Override
    public int getHeight() {
        // Height reports the number of cached entries and getSampleCount reports the number of
        // pages.
        return entries.size();
    }

    @Override
    public int getSampleCount() {
        return pages.size();
    }

    @Override
    public float getUtilization() {
        return packingStrategy.getUtilization();
    }

    @Override
    public String getName() {
        return name;
    }

    /** Get all update phases */
    public List<RenderPhase> getUpdatePhases() {
        return updatePhases;
    }

    /** Get current generation */
    public int getGeneration() {
        return generation.get();
    }

    /** Get read-only entry map */
    public Map<K, E> getEntries() {
        // A read-only view, not a copy, so later changes to the cache show through it.
        return Collections.unmodifiableMap(entries);
    }

    /** Hit rate for current frame */
    @Override
    public double getTime() {
        // Ten requests with eight hits give 0.8; a frame with no requests returns 0 instead of
        // dividing by zero.
        return requestCount == 0 ? 0 : (double) hitCount / requestCount;
    }

    /** Debug label */
    @Override
    public String getDebugLabel() {
        return String.format("%s: entries=%d, pages=%d, pending=%d, util=%.1f%%, hit=%.1f%%",
            name, getHeight(), getSampleCount(), getWidth(),
            getUtilization() * 100, getTime() * 100);
    }

    /** Get the memory budget's usage, or -1 without a budget */
    public long getMemoryBudget() {
        MemoryBudget budget = config.getMemoryBudget();
        // -1 stands for no budget, so callers can tell it apart from zero usage.
        return (budget != null) ? budget.getUsage() : -1;
    }

    /** Get the memory budget's size in bytes, or -1 without a budget */
    public long getMemoryUsed() {
        MemoryBudget budget = config.getMemoryBudget();
        return (budget != null) ? budget.getBudget() : -1;
    }

    /** Get memory usage ratio, or -1 without a budget */
    public float getMemoryUsageRatio() {
        MemoryBudget budget = config.getMemoryBudget();
        return (budget != null) ? budget.getUsageRatio() : -1f;
    }

    /** Get memory report for debugging */
    public String getMemoryReport() {
        MemoryBudget budget = config.getMemoryBudget();
        return (budget != null) ? budget.describeUsage() : "N/A";
    }

    /** Check if memory budget is enabled */
    public boolean hasMemoryBudget() {
        return config.getMemoryBudget() != null;
    }

    // ── Internal Allocation ──────────────────────────────────────────────
    @Nullable
    private E allocateEntry(T target, K key) {
        // Determine slot size
        int slotWidth, slotHeight;
        // A size provider gives a square slot; otherwise the config computes width and height
        // separately from the target.
        if (slotSizer != null) {
            int size = slotSizer.getSlotSize(target);
            slotWidth = size;
            slotHeight = size;
        } else {
            slotWidth = config.slotSizeFor(target);
            slotHeight = config.slotSizeForKey(target);
        }

        // Try allocating
        AtlasStats.PackedRect allocation = packingStrategy.allocate(slotWidth, slotHeight);
        // No allocation is held at this point, so returning null leaves the strategy as it was.
        if (allocation == null) {
            // No space - caller evicts and retries
            return null;
        }

        // Decode page index from encoded ID and ensure page exists
        int pageIndex = pageIndexFor(allocation);
        // Can return without creating the page; the entry is still built, toSlot falls back to the
        // configured page size, and renderBatch later skips it as an invalid page index.
        ensurePages(pageIndex);

        // Create slot
        AtlasSlot slot = toSlot(pageIndex, allocation);

        // Create entry
        E entry = entryFactory.create(slot, key, target, allocation.getId());
        return entry;
    }

    /** Decode page index from encoded allocation ID */
    int pageIndexFor(AtlasStats.PackedRect allocation) {
        return PagedAllocation.decodePageIndex(allocation.getId());
    }

    /** Ensure pages list has at least (pageIndex + 1) pages */
    void ensurePages(int pageIndex) {
        // Creates pages in order up to the index; with one page and index 2 it builds pages 1 and
        // 2, stopping at the first failure.
        while (pages.size() <= pageIndex) {
            int newPageIndex = pages.size();
            int size = config.pageSizeFor(newPageIndex);

            // Estimates eight bytes per texel; a 2048 page needs 33,554,432 bytes, and the long
            // cast keeps 16384 x 16384 x 8 from overflowing int.
            long requiredBytes = (long) size * size * 8;
            // May evict entries to make room; if room still cannot be found, no page is added and
            // the loop ends.
            if (!ensureMemory(requiredBytes)) {
                logger.warn("{}: Cannot create page {}, insufficient memory", name, newPageIndex);
                return;
            }

            AtlasPage page = new AtlasPage(name, newPageIndex, size, size,
                config.getBaseSlotSize(), config.getBasePadding());

            MemoryBudget budget = config.getMemoryBudget();
            // The budget is charged with the page's own byte size, which may differ from the
            // estimate checked above.
            if (budget != null && !budget.tryAllocate(page.getByteSize())) {
                warnLogger.fail("Budget allocation failed for page {}, closing page", newPageIndex);
                page.close();
                return;
            }
            pages.add(page);

            // The page is added before this check, so a failed page is taken off the end of the
            // list, and its bytes go back to the budget, before it is closed.
            if (!page.isReady()) {
                logger.warn("{}: Failed to initialize GPU resources for page {}, removing page", name, newPageIndex);
                pages.remove(pages.size() - 1);
                if (budget != null) budget.release(page.getByteSize());
                page.close();
                return;
            }

            if (WishFlags.isDebug()) {
                logger.debug("{}: Created page {} ({}x{}, ~{} MB, policy={})",
                    name, newPageIndex, size, size, page.getSizeMegabytes(), config.getPageSizePolicy());
            }
        }
    }

    /** Convert allocation result to Slot using per-page dimensions */
    AtlasSlot toSlot(int pageIndex, AtlasStats.PackedRect rect) {
        int pW, pH;
        // Uses the live page's size when it exists and the configured size for that index
        // otherwise.
        if (pageIndex < pages.size()) {
            AtlasPage page = pages.get(pageIndex);
            if (page != null) {
                pW = page.getWidth();
                pH = page.getHeight();
            } else {
                int size = config.pageSizeFor(pageIndex);
                pW = size;
                pH = size;
            }
        } else {
            int size = config.pageSizeFor(pageIndex);
            pW = size;
            pH = size;
        }

        // The slot carries the page size with the rect, so the atlas coordinates can be related to
        // that page.
        return new AtlasSlot(
            pageIndex,
            rect.getId(),
            rect.getX(),
            rect.getY(),
            rect.getWidth(),
            rect.getHeight(),
            pW, pH
        );
    }

    // ── Render Queue ─────────────────────────────────────────────────────
    /** Render handler - batches pending requests */
    class UpdatePhase extends RenderPass2<Void> {

        @Override
        public Object key(RenderPhase phase, Void data) {
            // A constant key, so every phase and data value yields the same key.
            return true;
        }

        @Override
        public void build(RenderGraphBuilder builder, Void data) {
            // The pass name is the atlas name plus a suffix, and the builder is closed when the
            // block exits.
            try (PassBuilder self = builder.createPass(name + "_Update")) {
                self.setActive(true);

                self.onScreenEvent(new CommandCollectListener() {
                    @Override
                    public void onCommandCollect(RenderBackend commandList) {
                        renderBatch(commandList);
                    }

                    @Override
                    public boolean isCommandCollectEnabled() {
                        return pendingRequests.isEmpty();
                    }
                });
            }
        }

        /**
         * Swaps the queue, sorts, optionally moves entries to new rects, renders each entry onto
         * its page and always runs teardown and empties the batch.
         */
        void renderBatch(RenderBackend cmdList) {
            if (pendingRequests.isEmpty()) return;

            // Swap buffers
            List<RenderRequest<T, K, E>> batch = pendingRequests;
            pendingRequests = spareRequests;
            spareRequests = batch;

            // Sort by priority
            batch.sort(Comparator.comparingInt(RenderRequest::priority));

            // Setup batch
            if (batchSetup != null) {
                // A failed setup is logged and the batch still renders.
                try {
                    batchSetup.onSizeChanged(pageWidth, pageHeight);
                } catch (Exception e) {
                    logger.error("{}: Batch setup failed", name, e);
                }
            }

            // Wraps the whole loop in one capture scope named after the atlas for frame debugging.
            try (RenderDocCaptureScope.CaptureHandle ignored = RenderDocCaptureScope.create(name + "Update").tryCapture()) {
                try {
                    // Render each request
                    for (RenderRequest<T, K, E> request : batch) {
                        E entry = request.entry();

                        // === Re-slot: move to a rect of the desired size ===
                        if (slotSizer != null) {
                            int desiredSize = slotSizer.getSlotSize(request.target());
                            AtlasSlot cur = entry.getSlot();
                            if (cur.getWidth() != desiredSize || cur.getHeight() != desiredSize) {
                                AtlasStats.PackedRect bigger = packingStrategy.allocate(desiredSize, desiredSize);
                                if (bigger != null) {
                                    // Release old allocation
                                    int oldId = entry.getAllocationId();
                                    if (oldId >= 0) packingStrategy.release(oldId);
                                    // Adopt the new rect
                                    int newPageIdx = pageIndexFor(bigger);
                                    // The new rect may sit on a page that does not exist yet, so
                                    // pages are created before the slot is built.
                                    ensurePages(newPageIdx);
                                    AtlasSlot newSlot = toSlot(newPageIdx, bigger);
                                    entry.reassign(bigger.getId(), newSlot);
                                } else {
                                    logger.warn("{}: Re-slot failed for {} ({}→{}px), rendering at old size",
                                        name, entry.getIdentityKey(), cur.getWidth(), desiredSize);
                                }
                            }
                        }

                        // Page index of the entry
                        int pageIdx = entry.getPageIndex();
                        // Entries whose page was never created or was removed are skipped, and
                        // they keep their target until this point is passed again.
                        if (pageIdx < 0 || pageIdx >= pages.size()) {
                            logger.warn("{}: Invalid page index {} for entry {}", name, pageIdx, entry.getIdentityKey());
                            continue;
                        }

                        AtlasPage page = pages.get(pageIdx);
                        // A page that is not ready is skipped too, and the entry is not marked
                        // ready.
                        if (!page.isReady()) {
                            logger.warn("{}: Page {} not valid, skipping entry {}", name, pageIdx, entry.getIdentityKey());
                            continue;
                        }

                        // Render entry
                        try {
                            // A throwing renderer is logged; the entry is not marked ready,
                            // renderCount is unchanged and the loop moves on.
                            entryRenderer.render(entry, page, cmdList);
                            entry.markReady();
                            renderCount++;
                        } catch (Exception e) {
                            logger.error("{}: Failed to render entry {}", name, entry.getIdentityKey(), e);
                        }

                        // Drop the render target reference after render
                        entry.clearTarget();
                    }
                } finally {
                    // Teardown batch
                    if (batchTeardown != null) {
                        try {
                            batchTeardown.refresh();
                        } catch (Exception e) {
                            logger.error("{}: Batch teardown failed", name, e);
                        }
                    }

                    // Clear batch
                    batch.clear();
                }
            }
        }
    }

    // ── Render Scheduling & Eviction ─────────────────────────────────────
    private void enqueueRender(E entry, T target, int priority) {
        // One request per key per frame; queuedKeys is only reset in beginPass and clear, or per
        // key in remove.
        K id = entry.getIdentityKey();
        if (queuedKeys.contains(id)) return;

        int maxPerFrame = config.getMaxSlotPadding();
        // A value of zero or less means no cap; with a cap of 4, a fifth request in a frame is
        // dropped without marking the key as queued, so a later request may still get in if room
        // appears.
        if (maxPerFrame > 0 && pendingRequests.size() >= maxPerFrame) {
            if (WishFlags.isDebug()) {
                logger.debug("{}: Frame budget exceeded, skipping render for {}", name, id);
            }
            return;
        }

        // Store render input on the entry
        entry.setPriority(priority);
        entry.setTarget(target);
        entry.markNeedsUpdate();

        pendingRequests.add(new RenderRequest<>(entry, target, priority));
        queuedKeys.add(id);
    }

    /** Check if entry needs re-render */
    private boolean needsRender(E entry, T target) {
        // If marked for update or failed, needs render
        return entry.needsUpdate() || entry.isFailed();
    }

    /** Evict entries by count */
    private int evictCount(int count) {
        // The policy picks up to count keys, skipping those queued this frame, and each is removed
        // through remove so its rect is released and the callback fires.
        List<K> evicted = evictionPolicy.evictCount(count, queuedKeys::contains);
        for (K id : evicted) {
            remove(id);
        }
        if (WishFlags.isDebug() && !evicted.isEmpty()) {
            logger.debug("{}: Evicted {} entries", name, evicted.size());
        }
        return evicted.size();
    }

    /** Evict entries to free memory */
    private int evictForMemory(long bytesToFree) {
        if (bytesToFree <= 0) return 0;

        // The policy sizes candidates with entryBytes and stops once the freed total covers the
        // request.
        List<K> evicted = evictionPolicy.evictBytes(
            bytesToFree,
            k -> entryBytes(k),
            queuedKeys::contains
        );

        for (K id : evicted) {
            remove(id);
        }
        if (WishFlags.isDebug() && !evicted.isEmpty()) {
            logger.debug("{}: Evicted {} entries for memory (target: {} bytes)",
                name, evicted.size(), bytesToFree);
        }
        return evicted.size();
    }

    /** Get entry memory size in bytes */
    private long entryBytes(K id) {
        // A missing key counts as zero bytes; a 64x64 slot counts as 32,768 bytes at the same
        // eight bytes per texel as the page estimate.
        E entry = entries.get(id);
        if (entry == null) return 0;
        AtlasSlot slot = entry.getSlot();
        int w = slot.getWidth();
        int h = slot.getHeight();
        return (long) w * h * 8;
    }

    /** Ensure memory is available for allocation, evicting if needed */
    private boolean ensureMemory(long requiredBytes) {
        // Without a budget every page size is accepted.
        MemoryBudget budget = config.getMemoryBudget();
        if (budget == null) {
            return true;
        }

        float threshold = config.getEvictionThreshold();
        if (budget.isOverThreshold(threshold)) {
            // With a 1,000,000,000 byte budget and a 0.8 threshold this aims to free about
            // 300,000,000 bytes, 0.1 more than the share above the threshold.
            long targetFree = (long) (budget.getBudget() * (1.0f - threshold + 0.1f));
            logger.info("{}: Memory usage {}% exceeds threshold {}%, evicting to free {} bytes",
                name, (int) (budget.getUsageRatio() * 100),
                (int) (threshold * 100), targetFree);
            evictForMemory(targetFree);
        }

        if (!budget.hasCapacityFor(requiredBytes)) {
            // With 10 MB remaining and 32 MB required the deficit is 22 MB, and 54 MB is requested
            // below, deficit plus the full requirement.
            long deficit = requiredBytes - budget.getRemaining();
            logger.warn("{}: Cannot allocate {} bytes, attempting aggressive eviction for {} bytes",
                name, requiredBytes, deficit);
            int evicted = evictForMemory(deficit + requiredBytes);
            // Only evictions made on this path add to evictionCount; the threshold eviction above
            // does not.
            evictionCount += evicted;
        }

        // Checked again after evicting, because the policy may free less than requested when
        // entries are queued or too small.
        return budget.hasCapacityFor(requiredBytes);
    }

    /** Get packing strategy */
    public AtlasStats getPackingStrategy() {
        return packingStrategy;
    }

    /** Logs and clears all entries and pages. */
    @Override
    public void close() {
        logger.info("Closing {} (entries={}, pages={})", name, entries.size(), pages.size());
        // Closing is the same as clear after a log line, so the atlas can still be used afterwards
        // and will create pages again.
        clear();
    }

    // ── Inner Types ──────────────────────────────────────────────────────

    /** Pending render request with data */
    record RenderRequest<T, K, E extends AtlasEntry3<K>>(E entry, T target, int priority) {}

    // ── Builder Factory ──────────────────────────────────────────────────────

    /** Create builder */
    public static <T, K, E extends SlotEntry<K>>
    PipelineBuilder<T, K, E> builder(String name) {
        // Every other setting is supplied through the returned builder before it constructs the
        // atlas.
        return new PipelineBuilder<>(name);
    }
}
