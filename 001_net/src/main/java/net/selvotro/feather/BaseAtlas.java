package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Abstract base class for texture atlas systems.
 * Handles slot allocation, rendering queue, GUI scaling, and eviction.
 *
 * @param <T> The "what to render" type
 * @param <K> The cache key type used in the entries map
 * @param <E> The entry type (extends AtlasEntry)
 */
public abstract class BaseAtlas<T, K, E extends AtlasEntry<K>> implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("BaseAtlas");
    private static final FeatherAssert validationLog = Assertions.forName("BaseAtlas");

    protected final String name;
    protected final AtlasConfigBuilder config;
    protected int pageWidth = 2048;
    protected int pageHeight = 2048;
    protected int slotSize;
    protected int slotPadding;
    protected float guiScale = 1.0f;
    protected final List<AtlasPage> pages = new ArrayList<>();
    /**
     * Entries live here under their key. pendingQueue and pendingSet are changed together
     * everywhere in this class. The set makes sure an entry is queued at most once.
     */
    protected final Map<K, E> entries = new HashMap<>();
    /**
     * Lower priority numbers are polled first, so an entry at 10 renders before one at 100.
     */
    protected final PriorityQueue<E> pendingQueue = new PriorityQueue<>(Comparator.comparingInt(AtlasEntry::getPriority));
    protected final Set<E> pendingSet = new HashSet<>();

    // Metrics
    protected int renderedCount = 0;
    /**
     * Counts every lookup that found an existing entry, whether or not the entry was requeued.
     */
    protected int cacheHitCount = 0;

    protected BaseAtlas(String name, AtlasConfigBuilder config) {
        if (name == null) validationLog.fail("name cannot be null");
        if (config == null) validationLog.fail("config cannot be null");

        this.name = name;
        this.config = config;

        // Initialize with unscaled base values
        this.slotSize = config.getBaseSlotSize();
        this.slotPadding = config.getBasePadding();

    }

    // ==================== Public API ====================

    /**
     * Acquire a handle for a target with priority 100.
     *
     * @param target the target to acquire atlas slot for
     * @return a handle to the target's entry
     */
    public AtlasHandle2<K> acquire(T target) {
        // The default priority is 100. Pass a smaller value to render ahead of default requests.
        return acquireWithPriority(target, 100);
    }

    /**
     * Acquire a handle for a target with specified priority.
     *
     * @param target   the target to acquire atlas slot for
     * @param priority rendering priority (lower = higher priority)
     * @return a handle to the target's entry
     */
    public AtlasHandle2<K> acquireWithPriority(T target, int priority) {
        assertRenderThread();

        K key = toKey(target);
        E entry = entries.get(key);

        if (entry != null) {
            // Existing entry - mark as used
            cacheHitCount++;
            entry.touch();

            // On a hit, the priority changes only when a refresh is needed. Otherwise the entry
            // keeps the priority it was queued with.
            if (needsRefresh(entry, target)) {
                entry.markNeedsUpdate();
                pendingQueue.remove(entry);
                entry.setPriority(priority);
                pendingQueue.add(entry);
                pendingSet.add(entry);
            }

            return new AtlasHandle2<>(entry, this);
        }

        // Allocate new slot
        AtlasSlot slot = findFreeSlot();
        // Stale entries are evicted only when every page is full and no new page may be created.
        if (slot == null) {
            // No free slot - evict stale entries and retry
            evictStale();
            slot = findFreeSlot();
            if (slot == null) {
                LOGGER.warn("{}: No slots available, returning invalid handle", name);
                // The dummy handle is neither stored nor queued, so the next acquire for this key
                // tries to allocate again.
                return createDummyHandle(key);
            }
        }

        // Create entry
        entry = createEntry(slot, target);
        // The priority is set before queuing because the queue places entries by priority when
        // they are inserted.
        entry.setPriority(priority);
        entries.put(key, entry);
        pendingQueue.add(entry);
        pendingSet.add(entry);

        return new AtlasHandle2<>(entry, this);
    }

    /**
     * Render all pending entries.
     */
    public void renderPending() {
        assertRenderThread();

        if (pendingQueue.isEmpty()) {
            return;
        }

        // Remove entries whose page is missing or failed validation
        removeInvalidEntries();

        // By this point removeInvalidEntries has dropped entries on pages that are not ready from
        // the map, the queue and the set.
        int renderedCount = 0;
        int skippedCount = 0;

        // Process in priority order
        while (!pendingQueue.isEmpty()) {
            E entry = pendingQueue.poll();
            pendingSet.remove(entry);

            // Verify entry is still valid
            if (!entries.containsValue(entry)) {
                skippedCount++;
                continue;
            }

            // Guard against pages that failed to create or validate
            int pageIndex = entry.getPageIndex();
            if (pageIndex < 0 || pageIndex >= pages.size()) {
                LOGGER.warn("{}: Entry has invalid page index {}", name, pageIndex);
                skippedCount++;
                continue;
            }

            AtlasPage page = pages.get(pageIndex);

            if (!page.isReady()) {
                LOGGER.warn("{}: Page {} failed to validate", name, pageIndex);
                skippedCount++;
                continue;
            }

            Framebuffer2 fb = page.getFramebuffer();

            if (fb == null) {
                skippedCount++;
                continue;
            }

            // Render the entry
            renderEntryInPage(entry, page, fb);
            entry.markReady();
            renderedCount++;
        }

        // The field holds the count from the last call that had work, not a running total. An
        // empty queue leaves it unchanged.
        this.renderedCount = renderedCount;

        if (skippedCount > 0) {
            LOGGER.debug("{}: Rendered {}, skipped {}", name, renderedCount, skippedCount);
        }

    }

    /**
     * Per-page value for tests; returns 0 for an unknown page.
     */
    @VisibleForTesting
    public int getPageSlotCount(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return 0;
        }

        AtlasPage page = pages.get(pageIndex);
        int count = 0;
        for (E entry : entries.values()) {
            if (entry.getPageIndex() == pageIndex) count++;
        }
        return count;
    }

    /**
     * Get the color-path atlas texture for a page.
     */
    @Nullable
    public RhiTexture getPageTexture(int pageIndex) {
        // Returns null for an index outside the page list.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return null;
        }

        AtlasPage page = pages.get(pageIndex);
        return page.getColorTexture();
    }

    /**
     * Update the GUI scale; requeues all entries when the slot size changes.
     */
    public void setGuiScale(float newScale) {
        // Changes under 0.001 are ignored, so float noise in the reported scale does not trigger a
        // redraw.
        if (Math.abs(newScale - guiScale) < 0.001f) {
            return;
        }

        LOGGER.info("{}: GUI scale changed from {} to {}", name, guiScale, newScale);
        guiScale = newScale;
        int newSlotSize = Math.round(config.getBaseSlotSize() * newScale);
        int newSlotPadding = Math.round(config.getBasePadding() * newScale);

        // Only a change in the rounded slot size requeues. With a base slot of 32, scale 1.01
        // gives 32.32, which rounds to 32, so nothing is redrawn; scale 1.5 gives 48. The new
        // scale is still stored, but padding updates only when the slot size changes.
        if (newSlotSize == slotSize) {
            return;
        }

        // Requeue everything so content is redrawn at the new scale
        requeueAll();

        // Pages created after this use the new size, since findFreeSlot passes the current
        // slotSize to each new page.
        slotSize = newSlotSize;
        slotPadding = newSlotPadding;
    }

    // ==================== Public Helpers ====================

    /**
     * Mark all entries as needing re-render (call on GUI scale change).
     */
    public void requeueAll() {
        for (E entry : entries.values()) {
            entry.markNeedsUpdate();
            // The set check keeps an entry from being queued twice.
            if (!pendingSet.contains(entry)) {
                pendingQueue.add(entry);
                pendingSet.add(entry);
            }
        }
    }

    /**
     * Clear all entries and close all pages.
     */
    public void clear() {
        // Entries and both queue structures are emptied before the pages are closed.
        pendingQueue.clear();
        pendingSet.clear();
        entries.clear();

        // Close all pages - their buffers must be closed
        for (AtlasPage page : pages) {
            page.close();
        }
        // With the list empty, the next allocation creates page 0 again.
        pages.clear();
    }

    // ==================== Abstract Methods (implemented by subclasses) ====================

    /**
     * Convert target to cache key.
     */
    protected abstract K toKey(T target);

    /**
     * Create a new entry for the target and slot.
     */
    protected abstract E createEntry(AtlasSlot slot, T target);

    /**
     * Render the entry into the provided render pass.
     */
    protected abstract void renderEntry(E entry, GpuCommandEncoder2 renderPass);

    // ==================== Protected Helpers ====================

    /**
     * Check if entry needs refresh (override for specific behavior).
     */
    protected boolean needsRefresh(E entry, T target) {
        // The target is unused here. Overrides can compare it with the entry to detect changed
        // content.
        return entry.isDirty() || entry.needsUpdate();
    }

    /**
     * Apply GUI scale and recalculate slot size.
     */
    protected void applyGuiScale(float guiScale) {
        // Unlike setGuiScale, this applies any value without a threshold and does not requeue
        // existing entries.
        this.guiScale = guiScale;
        this.slotSize = Math.round(config.getBaseSlotSize() * guiScale);
        this.slotPadding = Math.round(config.getBasePadding() * guiScale);
    }

    /**
     * Find a free slot in any page, creating page if needed.
     */
    @Nullable
    private AtlasSlot findFreeSlot() {
        // Try existing pages
        for (AtlasPage page : pages) {
            // First fit: pages are searched in list order, so earlier pages fill before later
            // ones.
            if (page.hasFreeSlot()) {
                AtlasSlot slot = page.allocateSlot();
                if (slot != null) return slot;
            }
        }

        // Create new page if under limit
        if (pages.size() < config.getMaxPages()) {
            // The new page's index equals its position in the list, which every page-index range
            // check relies on.
            AtlasPage newPage = new AtlasPage(name, pages.size(), pageWidth, pageHeight, slotSize, slotPadding);
            pages.add(newPage);
            // This may still return null if the new page yields no slot. The page stays in the
            // list either way.
            return newPage.allocateSlot();
        }

        return null;
    }

    private void renderEntryInPage(E entry, AtlasPage page, Framebuffer2 fb) {
        AtlasSlot slot = entry.getSlot();

        // The slot is cleared before drawing so that pixels from a previous occupant do not show
        // through.
        AtlasRendererUtils.clearSlot(page, slot);

        try (var renderPass = DebugFlags.getInstance().getCommandEncoder().createRenderPass(fb)) {
            // Render using subclass-specific logic
            renderEntry(entry, renderPass);
        } catch (Exception e) {
            // Errors are logged, not rethrown, so one failing entry does not stop the rest of the
            // queue.
            LOGGER.error("{}: Failed to render entry {}", name, entry, e);
        }
    }

    /**
     * Evict stale entries (called when out of slots).
     */
    private void evictStale() {
        long staleTimeMs = config.getStaleTime();
        int evicted = 0;

        // Removal goes through the iterator. Removing from the map directly while iterating would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<K, E>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, E> mapEntry = it.next();
            E entry = mapEntry.getValue();

            if (entry.isStale(staleTimeMs)) {
                // Free the slot
                int pageIndex = entry.getPageIndex();
                // The slot is freed only when the page index is in range. The entry is removed
                // either way.
                if (pageIndex >= 0 && pageIndex < pages.size()) {
                    pages.get(pageIndex).freeSlot(entry.getSlotIndex());
                }

                // Remove from queue and map
                pendingQueue.remove(entry);
                pendingSet.remove(entry);
                it.remove();
                evicted++;
            }
        }

        if (evicted > 0) {
            LOGGER.debug("{}: Evicted {} stale entries", name, evicted);
        }
    }

    /**
     * Remove entries whose page is missing or failed validation.
     */
    private void removeInvalidEntries() {
        // Entries on a page that is not ready, or with an index outside the list, are dropped from
        // the map and both queue structures.
        Iterator<Map.Entry<K, E>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, E> mapEntry = it.next();
            E entry = mapEntry.getValue();

            int pageIndex = entry.getPageIndex();
            if (pageIndex >= 0 && pageIndex < pages.size()) {
                AtlasPage page = pages.get(pageIndex);
                if (!page.isReady()) {
                    LOGGER.debug("{}: Removing entry from page {} that failed validation", name, pageIndex);
                    pendingQueue.remove(entry);
                    pendingSet.remove(entry);
                    it.remove();
                }
            } else {
                // Invalid page index
                pendingQueue.remove(entry);
                pendingSet.remove(entry);
                it.remove();
            }
        }
    }

    /**
     * Create a dummy handle when no slots are available.
     */
    private AtlasHandle2<K> createDummyHandle(K key) {
        // Create a dummy entry that's invalid
        AtlasSlot dummySlot = new AtlasSlot(-1, -1, 0, 0, slotSize, slotSize, pageWidth, pageHeight);
        // The dummy entry is never added to entries or the pending queue, so it is never rendered
        // or evicted.
        return new AtlasHandle2<>(new DummyEntry<>(dummySlot, key), this);
    }

    /**
     * Dummy entry for invalid handles.
     */
    static class DummyEntry<K> extends AtlasEntry<K> {
        DummyEntry(AtlasSlot slot, K key) {
            super(slot, key);
        }

        @Override
        public boolean isResident() {
            return false;
        }

        @Override
        public boolean isDirty() {
            return false;
        }
    }

    private void assertRenderThread() {
        // Off-thread calls are reported to validationLog under this atlas name.
        if (!RenderSystem.isOnRenderThread()) {
            validationLog.fail("{} must be accessed from render thread", name);
        }
    }

    // ==================== Getters ====================

    public int getRenderedCount() {
        return renderedCount;
    }

    public int getCacheHitCount() {
        return cacheHitCount;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Clears both metrics. The next renderPending call with work sets renderedCount again.
     */
    public void resetCounters() {
        renderedCount = 0;
        cacheHitCount = 0;
    }

    @Override
    public void close() {
        // Closing delegates to clear, so all pages are closed and all entries dropped.
        LOGGER.info("Closing {}", name);
        clear();
    }

    @Override
    public String toString() {
        return name + "{pages=" + pages.size() + ", entries=" + entries.size() +
               ", pending=" + pendingQueue.size() + "}";
    }
}
