/*
 * Renders item stacks into fixed-size slots on GPU texture pages and hands callers ItemHandles
 * that locate each image within its page. request builds a render state for the stack, looks up or
 * allocates an entry keyed by that state's identity list, and queues it by priority; render drains
 * the queue, drawing each entry into its slot with the page as the output target and then marking
 * it ready. A change in GUI scale moves all current pages and entries into a legacy set, from
 * which getFallback can still pick a ready image of the same item until cleanupLegacy closes it.
 * When no slot is free, entries unused past a timeout are evicted and their slots reused, and
 * request and render throw unless called on the render thread.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_11278;
import net.minecraft.class_10366;
import net.minecraft.class_11540;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_765;
import net.minecraft.class_811;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ItemAtlas implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory2.createWishLogger("ItemAtlas", Level.OFF);
    private static final FeatherAssert DEBUG_LOG = Assertions.forName("ItemAtlas");

    /**
     * Base item edge and per-side padding in pixels, both multiplied by the GUI scale in
     * updateScale; at scale 3 an item is 48 pixels and its slot 48 + 2 * 6 = 60.
     */
    private static final int ITEM_SIZE = 16;
    private static final int ITEM_PADDING = 2;
    /**
     * Passed as the light argument when an entry's render state is drawn in renderEntry.
     */
    private static final int FULL_BRIGHT_LIGHT = 0xF000F0;
    /**
     * Caps the live pages findFreeSlot may create; cleanupLegacy also closes the legacy set early
     * once it holds more than twice this, 16 pages.
     */
    private static final int MAX_PAGES = 8;

    /**
     * Idle times after which evictStale may reclaim an entry; animated entries get the longer 120
     * seconds. They are only checked when a request finds no free slot.
     */
    private static final long STALE_TIMEOUT_MS = 30_000L;
    private static final long STALE_TIMEOUT_GLINT_MS = 120_000L;

    private final class_310 minecraft;
    private final class_11278 projection;

    private final List<AtlasPage> pages = new ArrayList<>();
    /**
     * The live entries; renderPending skips any polled entry that is no longer the value mapped
     * here for its key.
     */
    private final Map<ModelIdentityKey, ItemEntry> entriesByKey = new HashMap<>();
    /**
     * Live entries grouped by item, the candidate pool for fallback scoring.
     */
    private final Map<class_1792, List<ItemEntry>> entriesByItem = new HashMap<>();
    /**
     * Last fallback picked per item, reused only while it is ready.
     */
    private final Map<class_1792, ItemEntry> fallbackByItem = new HashMap<>();
    /**
     * Min-heap on the priority captured in each wrapper, so lower values are rendered first.
     */
    private final PriorityQueue<QueuedEntry> pendingQueue = new PriorityQueue<>(Comparator.comparingInt(QueuedEntry::getPriority));
    /**
     * Entries that currently have a wrapper in pendingQueue, used to avoid queuing the same entry
     * twice.
     */
    private final Set<ItemEntry> queuedEntries = new HashSet<>();

    /**
     * Pages and entries retired by a scale change; kept so fallbacks can still draw from them
     * until cleanupLegacy closes them.
     */
    private final List<AtlasPage> legacyPages = new ArrayList<>();
    private final Map<class_1792, List<ItemEntry>> legacyEntriesByItem = new HashMap<>();
    private int legacyEntryCount = 0;
    /**
     * Time of the last scale transition, read both for the one-second merge window and for the
     * legacy cleanup delay.
     */
    private long lastTransitionTime = 0;

    private static final long LEGACY_CLEANUP_MS = 5000;

    /**
     * Replaced by updateScale from the device's maximum texture size, clamped to between 512 and
     * 2048.
     */
    private int pageWidth = 2048;
    private int pageHeight = 2048;
    private int slotSize;
    private int slotPadding;
    private int slotsPerRow;
    private int slotsPerColumn;
    private int slotsPerPage;
    /**
     * Starts at -1 so the constructor's updateScale call compares unequal and computes the slot
     * layout.
     */
    private int lastGuiScale = -1;
    private final int fixedGuiScale;

    /**
     * Grows across transitions, unlike pageIndex, so texture names stay distinct while older pages
     * are still alive in the legacy set.
     */
    private int nextPageId = 0;

    private final ItemAtlasProfiler profiler = new ItemAtlasProfiler();

    /** @param mc Minecraft instance */
    public ItemAtlas(class_310 mc) {
        // Follows the window's GUI scale.
        this(mc, -1);
    }

    /** @param fixedGuiScale positive for a fixed scale, -1 to follow the window's scale */
    public ItemAtlas(class_310 mc, int fixedGuiScale) {
        if (mc == null) {
            DEBUG_LOG.fail("mc cannot be null");
            throw new IllegalArgumentException("mc cannot be null");
        }
        this.minecraft = mc;
        this.fixedGuiScale = fixedGuiScale;
        // Projection reused for every page render; released in close.
        this.projection = new class_11278("feather_items", -1000.0f, 1000.0f, true);
        // Computes the slot layout; it also runs transitionToLegacy, which at this point has
        // nothing to move.
        updateScale();
    }

    public ItemHandle get(class_1799 itemStack) {
        // Requests with the default priority of 100.
        return request(itemStack, 100);
    }

    public ItemHandle request(class_1799 itemStack, int priority) {
        // The finally block records the timing even when requestEntry throws, for example off the
        // render thread.
        long profilerStart = profiler.beginSchedule();
        try {
            return requestEntry(itemStack, priority);
        } finally {
            profiler.endSchedule(profilerStart);
        }
    }

    /**
     * Returns a handle at once; the image itself is drawn on the next render call. A known
     * identity key reuses its entry, and animated entries are queued again on each request so they
     * are redrawn every render. A new key takes a free slot, evicting stale entries if needed, and
     * gets a placeholder handle when all pages are full.
     */
    private ItemHandle requestEntry(class_1799 itemStack, int priority) {
        checkRenderThread();
        // A scale change here retires every current entry before the lookup, so the request then
        // allocates on a fresh page.
        updateScale();

        // field_1687 and field_1724 are both passed to method_65598 below, so without either no
        // render state can be built.
        if (itemStack.method_7960() || minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return emptyHandle();
        }

        class_11540 renderState = new class_11540();
        minecraft.method_65386().method_65598(
                renderState,
                itemStack,
                class_811.field_4317,
                minecraft.field_1687,
                minecraft.field_1724,
                0);

        // When method_65606 reports true there is nothing to place in the atlas and a placeholder
        // is returned.
        if (renderState.method_65606()) {
            return emptyHandle();
        }

        // Stacks whose render states yield equal identity lists share one entry and one slot.
        List<Object> identity = (List<Object>) renderState.method_72239();
        ModelIdentityKey key = new ModelIdentityKey(identity);
        boolean isAnimated = renderState.method_70948();

        ItemEntry entry = entriesByKey.get(key);
        if (entry != null) {
            entry.touch();

            if (isAnimated) {
                // Non-animated entries reach this point without being queued again; their single
                // drawing is kept.
                entry.markNeedsUpdate();
                // Each wrapper keeps the priority it was queued with, so changing it does not move a
                // wrapper that is already queued. When the priority differs, the old wrapper is
                // made stale and a new one is inserted at the new position. When it matches, the
                // existing wrapper is kept.
                boolean priorityChanged = entry.getPriority() != priority;
                entry.setPriority(priority);

                // Same-priority repeats add nothing while a wrapper is waiting, so at most one
                // live wrapper exists per entry.
                if (queuedEntries.contains(entry)) {
                    if (priorityChanged) {
                        entry.incrementUseCount();
                        pendingQueue.add(new QueuedEntry(entry));
                    }
                } else {
                    pendingQueue.add(new QueuedEntry(entry));
                    queuedEntries.add(entry);
                }
            }

            return new ItemHandle(entry, this);
        }

        // Slots are tried first, then stale entries are evicted and the search repeated; only if
        // both fail does the caller get a placeholder.
        AtlasSlot slot = findFreeSlot();
        if (slot == null) {
            evictStale();
            slot = findFreeSlot();
            if (slot == null) {
                LOGGER.warn("No slots available for item {}", itemStack.method_7909());
                return emptyHandle();
            }
        }

        // An entry's page index equals its page's position in pages, because createPage numbers
        // each page by the list size before adding it.
        AtlasPage page = pages.get(slot.getPageIndex());
        // The entry stores the stack returned by method_7972, and renderEntry later builds its
        // render state from that stored stack.
        entry = new ItemEntry(slot, itemStack.method_7972(), key, isAnimated, page);
        entry.setPriority(priority);
        entriesByKey.put(key, entry);
        entriesByItem.computeIfAbsent(itemStack.method_7909(), k -> new ArrayList<>()).add(entry);

        // Every new entry is queued, animated or not, so each is drawn at least once by the next
        // render.
        pendingQueue.add(new QueuedEntry(entry));
        queuedEntries.add(entry);

        return new ItemHandle(entry, this);
    }

    /** Returns null if no fallback exists. */
    @Nullable
    public ItemHandle getFallback(class_1799 itemStack) {
        long profilerStart = profiler.beginFallback();
        try {
            return findFallback(itemStack);
        } finally {
            profiler.endFallback(profilerStart);
        }
    }

    @Nullable
    private ItemHandle findFallback(class_1799 itemStack) {
        if (itemStack.method_7960()) {
            return null;
        }
        updateScale();

        class_1792 item = itemStack.method_7909();

        // A cached entry that is not ready is ignored and the search runs again.
        ItemEntry cached = fallbackByItem.get(item);
        if (cached != null && cached.isReady()) {
            return new ItemHandle(cached, this);
        }

        ItemEntry bestMatch = findBestMatch(itemStack);

        if (bestMatch != null) {
            fallbackByItem.put(item, bestMatch);
        } else {
            // The warning only fires while a legacy set exists, the case where a fallback might
            // have been expected.
            if (!legacyEntriesByItem.isEmpty()) {
                List<ItemEntry> legacyList = legacyEntriesByItem.get(item);
                LOGGER.warn("No fallback found for {} - legacy has {} entries for this item, {} total item types",
                    item, legacyList != null ? legacyList.size() : 0, legacyEntriesByItem.size());
            }
            // Drops a cached pick that failed the ready check above, so later calls search again.
            fallbackByItem.remove(item);
        }

        return bestMatch != null ? new ItemHandle(bestMatch, this) : null;
    }

    @Nullable
    private ItemEntry findBestMatch(class_1799 itemStack) {
        ItemEntry bestMatch = null;
        int bestScore = Integer.MIN_VALUE;

        boolean targetHasGlint = itemStack.method_7958();
        int targetDamage = itemStack.method_7963() ? itemStack.method_7919() : 0;
        // At least 1 so the division in scoreEntry cannot be by zero; non-damageable targets use 1
        // and never reach that division.
        int targetMaxDamage = itemStack.method_7963()
            ? Math.max(1, itemStack.method_7936())
            : 1;
        boolean isDamageable = itemStack.method_7963();
        class_1792 item = itemStack.method_7909();

        List<ItemEntry> candidates = entriesByItem.get(itemStack.method_7909());
        if (candidates != null) {
            for (int i = 0, size = candidates.size(); i < size; i++) {
                ItemEntry entry = candidates.get(i);
                if (!entry.isReady()) continue;

                int score = scoreEntry(entry, targetHasGlint, targetDamage, targetMaxDamage, isDamageable);
                score += 500;

                if (score > bestScore) {
                    bestScore = score;
                    bestMatch = entry;
                }
            }
        }

        List<ItemEntry> legacyCandidates = legacyEntriesByItem.get(itemStack.method_7909());
        if (legacyCandidates != null) {
            // Counts skipped legacy entries only to explain an empty result in the debug log.
            int notReadyCount = 0;
            for (int i = 0, size = legacyCandidates.size(); i < size; i++) {
                ItemEntry entry = legacyCandidates.get(i);
                if (!entry.isReady()) {
                    notReadyCount++;
                    continue;
                }

                int score = scoreEntry(entry, targetHasGlint, targetDamage, targetMaxDamage, isDamageable);

                if (score > bestScore) {
                    bestScore = score;
                    bestMatch = entry;
                }
            }

            if (bestMatch == null && notReadyCount > 0) {
                LOGGER.debug("Legacy has {} entries for {} but ALL {} are not ready",
                    legacyCandidates.size(), itemStack.method_7909(), notReadyCount);
            }
        }

        return bestMatch;
    }

    /**
     * Adds 1000 for a glint match and up to 100 for damage closeness, measured as the difference
     * in percent of the target's maximum with integer division. Example: max 250, entry damage 30,
     * target 5: 25 * 100 / 250 = 10, so 90 is added. A difference beyond the maximum is capped to
     * add 0.
     */
    private int scoreEntry(ItemEntry entry, boolean targetHasGlint, int targetDamage, int targetMaxDamage, boolean isDamageable) {
        int score = 0;

        boolean entryHasGlint = entry.getItemStack().method_7958();
        if (entryHasGlint == targetHasGlint) {
            score += 1000;
        }

        if (isDamageable) {
            // The entry's damage is read whenever the target is damageable; entries share the
            // target's item, so they are compared on the same scale.
            int entryDamage = entry.getItemStack().method_7919();
            int damageDiff = Math.abs(entryDamage - targetDamage);
            score += 100 - Math.min(100, (damageDiff * 100) / targetMaxDamage);
        } else {
            score += 100;
        }

        return score;
    }

    /**
     * Drains the request queue, timing it and letting the profiler report afterwards even if
     * drawing throws.
     */
    public void render() {
        long profilerStart = profiler.beginFlush();
        try {
            renderPending();
        } finally {
            profiler.endFlush(profilerStart);
            profiler.maybeReport();
        }
    }

    /**
     * Draws every queued entry into its slot. Output overrides and the projection are saved first
     * and restored in finally, so the caller's render state survives an exception from any entry.
     */
    private void renderPending() {
        checkRenderThread();
        updateScale();

        // Runs before the empty-queue check so legacy pages get closed even when nothing is
        // pending.
        cleanupLegacy();

        if (pendingQueue.isEmpty()) {
            return;
        }

        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }

        GpuTextureView prevColorOverride = RenderSystem.outputColorTextureOverride;
        GpuTextureView prevDepthOverride = RenderSystem.outputDepthTextureOverride;
        GpuBufferSlice prevProjectionBuffer = RenderSystem.getProjectionMatrixBuffer();
        class_10366 prevProjectionType = RenderSystem.getProjectionType();

        class_765 lightTexture = minecraft.field_1773.method_22974();
        // The light texture is filled with 0xFFFFFFFF before drawing; finally sets its field_4135
        // to true afterwards.
        RenderSystemHelper.getDevice().createCommandEncoder().clearColorTexture(lightTexture.field_57927, 0xFFFFFFFF);

        try {
            // The projection is sized to the page so the pixel positions computed in renderEntry
            // land on the page.
            RenderSystem.setProjectionMatrix(projection.method_71092(pageWidth, pageHeight), class_10366.field_54954);
            MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);

            class_4587 poseStack = new class_4587();

            while (!pendingQueue.isEmpty()) {
                QueuedEntry wrapper = pendingQueue.poll();
                // Skips wrappers whose entry was evicted or re-queued with another priority since
                // they were added.
                if (wrapper.isStale()) continue;

                ItemEntry entry = wrapper.entry;
                // Removed before the checks below so a later request can queue this entry again
                // even if it is skipped now.
                queuedEntries.remove(entry);

                // Entries dropped from the live map, for instance by eviction, are not drawn.
                if (entriesByKey.get(entry.getIdentityKey()) != entry) {
                    continue;
                }

                int pageIndex = entry.getPageIndex();
                if (pageIndex >= 0 && pageIndex < pages.size()) {
                    AtlasPage page = pages.get(pageIndex);
                    if (!page.isValid()) {
                        LOGGER.warn("Page {} is invalid", pageIndex);
                        continue;
                    }

                    // Each entry's own page becomes the output target, so one drain can write to
                    // several pages.
                    RenderSystem.outputColorTextureOverride = page.getColorView();
                    RenderSystem.outputDepthTextureOverride = page.getDepthView();

                    long renderStart = profiler.beginRender();
                    renderEntry(entry, poseStack, page);
                    profiler.endRender(renderStart);
                    // Runs after renderEntry whichever way it returned, including its early return
                    // when method_65606 reports true.
                    entry.markReady();
                } else {
                    LOGGER.warn("Entry has invalid page index {}", pageIndex);
                }
            }
        } finally {
            lightTexture.field_4135 = true;
            RenderSystem.outputColorTextureOverride = prevColorOverride;
            RenderSystem.outputDepthTextureOverride = prevDepthOverride;
            // The projection is restored only if one was set before this call.
            if (prevProjectionBuffer != null) {
                RenderSystem.setProjectionMatrix(prevProjectionBuffer, prevProjectionType);
            }
        }
    }

    /**
     * Returns AtlasPage.getSize, the color texture's GL id, or 0 for an index outside the current
     * pages; ItemHandle treats a result above 0 as renderable.
     */
    public int getPageSize(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            AtlasPage page = pages.get(pageIndex);
            return page.getSize();
        }
        return 0;
    }

    @Nullable
    public RhiTexture getPageColorTexture(int pageIndex) {
        return (pageIndex >= 0 && pageIndex < pages.size())
            ? pages.get(pageIndex).colorTexture
            : null;
    }

    public int getPageWidth() { return pageWidth; }
    public int getPageHeight() { return pageHeight; }

    /**
     * The drawable area inside a slot, 16 times the GUI scale.
     */
    public int getItemSize() { return slotSize - slotPadding * 2; }
    public int getEntryCount() { return entriesByKey.size(); }
    public int getPageCount() { return pages.size(); }
    public int getPendingCount() { return pendingQueue.size(); }
    public int getLegacyEntryCount() { return legacyEntryCount; }

    public String getStats() {
        return String.format("ItemAtlas: %d entries, %d pages, %d pending, %d legacy | %s",
            entriesByKey.size(), pages.size(), pendingQueue.size(), getLegacyEntryCount(),
            profiler.getFlushSummary());
    }

    public ItemAtlasProfiler getProfiler() { return profiler; }

    /**
     * Recomputes the slot grid when the effective scale differs from the last one, then retires
     * all current pages. Example at scale 2 with a 2048 page: slot 32 + 2 * 4 = 40, 2048 / 40 = 51
     * slots per row and 2601 per page. A slot wider than the page gives zero slots per page, so
     * every request gets a placeholder.
     */
    private void updateScale() {
        // A positive fixed scale overrides the window's scale; zero or negative follows the
        // window.
        int guiScale = fixedGuiScale > 0
            ? fixedGuiScale
            : minecraft.method_22683().method_4495();
        if (guiScale == lastGuiScale) return;

        lastGuiScale = guiScale;
        int itemSize = ITEM_SIZE * guiScale;
        int itemPadding = ITEM_PADDING * guiScale;

        slotSize = itemSize + itemPadding * 2;
        slotPadding = itemPadding;

        int maxAtlasSize = RenderSystemHelper.getDevice().getMaxTextureSize();
        pageWidth = Math.max(512, Math.min(2048, maxAtlasSize));
        pageHeight = pageWidth;

        slotsPerRow = pageWidth / slotSize;
        slotsPerColumn = pageHeight / slotSize;
        slotsPerPage = slotsPerRow * slotsPerColumn;

        LOGGER.info("ItemAtlas: scale={}, slotSize={}, page={}x{}, slotsPerPage={}",
            guiScale, slotSize, pageWidth, pageHeight, slotsPerPage);

        // Entries laid out on the old grid cannot be reused with the new slot size, so they all
        // move to the legacy set.
        transitionToLegacy();
    }

    /**
     * Moves all current pages and entries into the legacy set and empties the live structures. If
     * the previous transition was under a second ago the older legacy set is kept and merged,
     * otherwise it is closed first. Because lastTransitionTime is reset on each call, a chain of
     * quick transitions keeps adding pages until cleanupLegacy's page cap applies.
     */
    private void transitionToLegacy() {
        long now = System.currentTimeMillis();
        boolean keepOldLegacy = (now - lastTransitionTime) < 1000;

        if (!keepOldLegacy) {
            for (AtlasPage page : legacyPages) {
                page.close();
            }
            legacyPages.clear();
            legacyEntriesByItem.clear();
            legacyEntryCount = 0;
        }

        legacyPages.addAll(pages);

        int addedEntries = 0;
        for (Map.Entry<class_1792, List<ItemEntry>> entry : entriesByItem.entrySet()) {
            List<ItemEntry> existingList = legacyEntriesByItem.get(entry.getKey());
            // Merges into the existing list only in the keep case; otherwise the list starts
            // fresh, as the old one was just cleared.
            if (existingList != null && keepOldLegacy) {
                existingList.addAll(entry.getValue());
            } else {
                legacyEntriesByItem.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            addedEntries += entry.getValue().size();
        }
        legacyEntryCount += addedEntries;
        lastTransitionTime = now;

        pages.clear();
        entriesByKey.clear();
        entriesByItem.clear();
        fallbackByItem.clear();
        // Queued entries are dropped unrendered; they stay not ready in the legacy set, so
        // findBestMatch skips them.
        pendingQueue.clear();
        queuedEntries.clear();

        LOGGER.debug("Transitioned to legacy (keepOld={}): {} pages, {} entries across {} item types",
            keepOldLegacy, legacyPages.size(), legacyEntryCount, legacyEntriesByItem.size());
    }

    /**
     * Closes the whole legacy set once 5 seconds have passed since the last transition or it holds
     * more than 16 pages. fallbackByItem is cleared too because cached picks may point into the
     * closed pages.
     */
    private void cleanupLegacy() {
        if (legacyPages.isEmpty()) return;

        long timeSinceTransition = System.currentTimeMillis() - lastTransitionTime;
        boolean shouldCleanup = timeSinceTransition > LEGACY_CLEANUP_MS;
        boolean tooManyPages = legacyPages.size() > MAX_PAGES * 2;

        if (shouldCleanup || tooManyPages) {
            int closedCount = legacyPages.size();
            for (AtlasPage page : legacyPages) {
                page.close();
            }
            legacyPages.clear();
            legacyEntriesByItem.clear();
            legacyEntryCount = 0;
            fallbackByItem.clear();
            LOGGER.debug("Cleaned up {} legacy pages (timeout={}, tooMany={})",
                closedCount, shouldCleanup, tooManyPages);
        }
    }

    /**
     * First fit: the earliest page with room wins, and a new page is created only when every
     * existing one is full and fewer than 8 exist.
     */
    @Nullable
    private AtlasSlot findFreeSlot() {
        for (AtlasPage page : pages) {
            if (page.hasFreeSlot()) {
                return page.allocateSlot(slotSize, slotPadding);
            }
        }

        if (pages.size() < MAX_PAGES) {
            AtlasPage newPage = createPage();
            if (newPage != null) {
                return newPage.allocateSlot(slotSize, slotPadding);
            }
        }

        return null;
    }

    /**
     * Creates color and depth render targets of the current page size, wraps both as managed
     * textures, clears them and appends the page. On failure at any step it returns null and logs;
     * the explicit checks release what they had already created.
     */
    @Nullable
    private AtlasPage createPage() {
        // Taken before the add, so it equals the page's position in pages.
        int pageIndex = pages.size();
        int uniqueId = nextPageId++;

        try {
            TextureDesc colorDesc = TextureDesc.renderTarget(pageWidth, pageHeight, TextureFormat2.RGBA8_UNORM)
                .usage(TextureUsage.TRANSFER_DST)
                .build();
            RhiTexture colorRhiTexture = RhiTexture.create("ItemAtlas_Color_" + uniqueId, colorDesc);
            if (colorRhiTexture == null || !colorRhiTexture.isValid()) {
                LOGGER.error("Failed to create color RhiTexture for page {}", pageIndex);
                return null;
            }

            TextureDesc depthDesc = TextureDesc.depthBuffer(pageWidth, pageHeight, TextureFormat2.DEPTH32)
                .usage(TextureUsage.TRANSFER_DST)
                .build();
            RhiTexture depthRhiTexture = RhiTexture.create("ItemAtlas_Depth_" + uniqueId, depthDesc);
            if (depthRhiTexture == null || !depthRhiTexture.isValid()) {
                colorRhiTexture.close();
                LOGGER.error("Failed to create depth RhiTexture for page {}", pageIndex);
                return null;
            }

            ManagedTexture colorManagedTexture;
            try {
                colorManagedTexture = MinecraftTextureManager.createTexture(
                        "item_atlas_color_" + uniqueId, colorRhiTexture.getHandle())
                    .managed(true)
                    .build();
            } catch (Exception e) {
                colorRhiTexture.close();
                depthRhiTexture.close();
                LOGGER.error("Failed to wrap color texture for page {}", pageIndex, e);
                return null;
            }

            ManagedTexture depthManagedTexture;
            try {
                depthManagedTexture = MinecraftTextureManager.createTexture(
                        "item_atlas_depth_" + uniqueId, depthRhiTexture.getHandle())
                    .managed(true)
                    .build();
            } catch (Exception e) {
                // The wrapped color texture is unregistered and closed here rather than through
                // its raw handle.
                colorManagedTexture.unregister();
                colorManagedTexture.close();
                depthRhiTexture.close();
                LOGGER.error("Failed to wrap depth texture for page {}", pageIndex, e);
                return null;
            }

            AtlasPage page = new AtlasPage(
                pageIndex, pageWidth, pageHeight, slotsPerRow, slotsPerColumn, slotsPerPage,
                colorRhiTexture, depthRhiTexture,
                colorManagedTexture, depthManagedTexture);

            // Fresh pages are cleared to transparent color and near-plane depth before any slot is
            // drawn.
            DebugFlags.getInstance().getCommandEncoder().clearTextures(TextureClearDesc.builder()
                .color(ClearStates.Color2.TRANSPARENT)
                .depth(ClearStates.DepthStencil.NEAR_PLANE)
                .build(), colorRhiTexture.getHandle(), depthRhiTexture.getHandle());

            pages.add(page);
            LOGGER.info("Created atlas page {}, total pages={}", pageIndex, pages.size());
            return page;
        } catch (Exception e) {
            LOGGER.error("Failed to create page {}", pageIndex, e);
            return null;
        }
    }

    /**
     * Rebuilds the render state from the entry's stored stack and draws it into the slot's
     * rectangle. If field_1687 or field_1724 is missing the entry is queued again instead of
     * drawn.
     */
    private void renderEntry(ItemEntry entry, class_4587 poseStack, AtlasPage page) {
        class_1799 itemStack = entry.getItemStack();
        AtlasSlot slot = entry.getSlot();

        if (minecraft.field_1687 != null && minecraft.field_1724 != null) {
            class_11540 renderState = new class_11540();
            minecraft.method_65386().method_65598(
                    renderState,
                    itemStack,
                    class_811.field_4317,
                    minecraft.field_1687,
                    minecraft.field_1724,
                    0);

            if (renderState.method_65606()) {
                return;
            }

            int x = slot.getX();
            int y = slot.getY();
            int itemSize = slot.getWidth();
            // Only this slot's rectangle is cleared, wiping any older image left by an evicted
            // entry. The row is measured from the opposite edge as pageHeight - y - itemSize: with
            // page 2048, y 4 and size 32 it is 2012.
            RenderSystemHelper.getDevice().createCommandEncoder().clearColorAndDepthTextures(page.getColorTexture(), 0, page.getDepthTexture(), ProjectionMatrices.NDC_MIN_Z, x, pageHeight - y - itemSize, itemSize, itemSize);

            poseStack.method_22903();
            // Moves the origin to the slot's centre and scales by the item size with Y negated, so
            // the model's unit coordinates fill the slot with its vertical axis flipped.
            poseStack.method_46416(x + itemSize / 2.0f, y + itemSize / 2.0f, 0);
            poseStack.method_22905(itemSize, -itemSize, itemSize);

            // The scissor uses the same flipped rectangle as the clear, keeping drawing out of
            // neighbouring slots.
            RenderSystemHelper.getScissorState().method_70814(x, pageHeight - y - itemSize, itemSize, itemSize);

            try {
                // When method_65608 reports false the lightmap switches to field_60026 for this
                // item; finally restores field_60027, the setting renderPending made.
                if (!renderState.method_65608()) {
                    MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60026);
                }

                class_11684 featureDispatcher = MinecraftHelper.getGuiRenderer();
                class_11661 submitStorage = featureDispatcher.method_73003();

                // Submissions are collected into the dispatcher's storage, then method_73002 and
                // the method_22993 call below run before the scissor and pose are undone.
                renderState.method_65604(
                        poseStack,
                        submitStorage,
                        FULL_BRIGHT_LIGHT,
                        class_4608.field_21444,
                        0
                );

                featureDispatcher.method_73002();
                MinecraftHelper.getBufferBuilders().method_23000().method_22993();
            } finally {
                RenderSystemHelper.getScissorState().method_70813();
                poseStack.method_22909();
                MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);
            }
            return;
        }

        // Marks the entry for update and re-queues it unless a wrapper is already waiting.
        entry.markNeedsUpdate();
        if (!queuedEntries.contains(entry)) {
            pendingQueue.add(new QueuedEntry(entry));
            queuedEntries.add(entry);
        }
    }

    /**
     * Removes every live entry idle past its timeout: its slot is freed for reuse, it leaves the
     * per-item list and the fallback cache, and incrementUseCount marks any queued wrapper stale.
     * Removal goes through the iterator so the map can be changed while it is walked.
     */
    private void evictStale() {
        int evicted = 0;
        Iterator<Map.Entry<ModelIdentityKey, ItemEntry>> iter = entriesByKey.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ModelIdentityKey, ItemEntry> mapEntry = iter.next();
            ItemEntry entry = mapEntry.getValue();

            long staleTime = entry.isAnimated() ? STALE_TIMEOUT_GLINT_MS : STALE_TIMEOUT_MS;
            if (entry.isStale(staleTime)) {
                int pageIndex = entry.getPageIndex();
                if (pageIndex >= 0 && pageIndex < pages.size()) {
                    pages.get(pageIndex).freeSlot(entry.getSlotIndex());
                }

                class_1792 item = entry.getItemStack().method_7909();
                List<ItemEntry> itemEntries = entriesByItem.get(item);
                if (itemEntries != null) {
                    itemEntries.remove(entry);
                    if (itemEntries.isEmpty()) {
                        entriesByItem.remove(item);
                    }
                }

                if (fallbackByItem.get(item) == entry) {
                    fallbackByItem.remove(item);
                }

                entry.incrementUseCount();
                queuedEntries.remove(entry);
                iter.remove();
                evicted++;
            }
        }

        if (evicted > 0) {
            LOGGER.debug("Evicted {} stale entries", evicted);
        }
    }

    /**
     * Builds a placeholder on page -1, so getPageSize returns 0, the handle is not renderable and
     * its color texture is null.
     */
    private ItemHandle emptyHandle() {
        AtlasSlot dummySlot = new AtlasSlot(-1, -1, 0, 0, slotSize, slotSize, pageWidth, pageHeight);
        PlaceholderEntry dummy = new PlaceholderEntry(dummySlot);
        return new ItemHandle(dummy, this);
    }

    /**
     * Shared guard of request and render.
     */
    private void checkRenderThread() {
        if (!RenderSystem.isOnRenderThread()) {
            DEBUG_LOG.fail("ItemAtlas must be accessed from render thread");
            throw new IllegalStateException("ItemAtlas must be accessed from render thread");
        }
    }

    /**
     * Releases every current and legacy page and the projection. Handles kept by callers then
     * report a size of 0, since their page is no longer valid.
     */
    @Override
    public void close() {
        LOGGER.info("Closing ItemAtlas");

        pendingQueue.clear();
        queuedEntries.clear();
        entriesByKey.clear();
        entriesByItem.clear();
        fallbackByItem.clear();

        for (AtlasPage page : pages) {
            page.close();
        }
        pages.clear();

        for (AtlasPage page : legacyPages) {
            page.close();
        }
        legacyPages.clear();
        legacyEntriesByItem.clear();
        legacyEntryCount = 0;

        projection.close();
    }

    // =========================================================================
    // Inner Classes
    // =========================================================================

    static class AtlasPage {
        /**
         * Per-page slot grid captured at creation, so legacy pages keep the layout of the scale
         * they were made with.
         */
        final int pageIndex;
        final int width;
        final int height;
        final int slotsPerRow;
        final int slotsPerColumn;
        final int maxSlots;

        final RhiTexture colorTexture;
        final RhiTexture depthTexture;
        final ManagedTexture colorManagedTexture;
        final ManagedTexture depthManagedTexture;

        /**
         * One bit per slot in row-major order. nextFreeHint holds the lowest clear index, or
         * maxSlots when the page is full.
         */
        private final BitSet usedSlots;
        private int nextFreeHint = 0;
        private int usedSlotCount = 0;
        private boolean closed = false;

        AtlasPage(int pageIndex, int width, int height,
                  int slotsPerRow, int slotsPerColumn, int maxSlots,
                  RhiTexture colorRhiTexture, RhiTexture depthRhiTexture,
                  ManagedTexture colorManagedTexture, ManagedTexture depthManagedTexture) {
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
            this.slotsPerRow = slotsPerRow;
            this.slotsPerColumn = slotsPerColumn;
            this.maxSlots = maxSlots;
            this.colorTexture = colorRhiTexture;
            this.depthTexture = depthRhiTexture;
            this.colorManagedTexture = colorManagedTexture;
            this.depthManagedTexture = depthManagedTexture;
            this.usedSlots = new BitSet(maxSlots);
        }

        /**
         * Only the color textures are checked; the depth textures are not.
         */
        boolean isValid() {
            return !closed && colorTexture != null && colorTexture.isValid()
                && colorManagedTexture != null && colorManagedTexture.isValid();
        }

        boolean hasFreeSlot() { return usedSlotCount < maxSlots; }

        /**
         * Despite the name, returns the color texture's GL id, or 0 once the texture is no longer
         * valid.
         */
        @Deprecated
        int getSize() {
            return (colorManagedTexture != null && colorManagedTexture.isValid())
                ? colorManagedTexture.getGlTextureId() : 0;
        }

        GpuTextureView getColorView() { return colorManagedTexture.method_71659(); }
        GpuTextureView getDepthView() { return depthManagedTexture.method_71659(); }
        GpuTexture getColorTexture() { return colorManagedTexture.getGpuTexture(); }
        GpuTexture getDepthTexture() { return depthManagedTexture.getGpuTexture(); }

        @Nullable
        AtlasSlot allocateSlot(int slotSize, int padding) {
            if (usedSlotCount >= maxSlots) return null;

            int slotIndex = nextFreeHint;
            if (slotIndex >= maxSlots) {
                // Rescans from the start if the hint ran past the end while a free slot still
                // exists.
                slotIndex = usedSlots.nextClearBit(0);
                if (slotIndex >= maxSlots) return null;
            }

            usedSlots.set(slotIndex);
            usedSlotCount++;
            nextFreeHint = usedSlots.nextClearBit(slotIndex + 1);
            if (nextFreeHint >= maxSlots) nextFreeHint = maxSlots;

            int col = slotIndex % slotsPerRow;
            int row = slotIndex / slotsPerRow;
            int x = col * slotSize + padding;
            int y = row * slotSize + padding;
            int itemSize = slotSize - padding * 2;

            return new AtlasSlot(pageIndex, slotIndex, x, y, itemSize, itemSize, width, height);
        }

        /**
         * Out-of-range and already-free indexes are ignored, so usedSlotCount cannot drift on a
         * double free.
         */
        void freeSlot(int slotIndex) {
            if (slotIndex < 0 || slotIndex >= maxSlots) return;
            if (!usedSlots.get(slotIndex)) return;

            usedSlots.clear(slotIndex);
            usedSlotCount--;
            // Lowering the hint keeps it at the lowest clear index.
            if (slotIndex < nextFreeHint) nextFreeHint = slotIndex;
        }

        /**
         * Guarded by closed, so closing a page from both the current and the legacy list is
         * harmless.
         */
        void close() {
            if (closed) return;
            closed = true;
            if (colorManagedTexture != null) {
                colorManagedTexture.unregister();
                colorManagedTexture.close();
            }
            if (depthManagedTexture != null) {
                depthManagedTexture.unregister();
                depthManagedTexture.close();
            }
        }
    }

    /**
     * Entry holding the stack it was made from, the animation flag used for eviction and
     * re-queuing, and its page. isPermanent returns false, so it is always subject to eviction.
     */
    public static class ItemEntry extends AtlasEntry<ModelIdentityKey> {
        private final class_1799 itemStack;
        private final boolean animated;
        private final AtlasPage page;

        public ItemEntry(AtlasSlot slot, class_1799 itemStack, ModelIdentityKey key, boolean animated, AtlasPage page) {
            super(slot, key);
            this.itemStack = itemStack;
            this.animated = animated;
            this.page = page;
        }

        public class_1799 getItemStack() { return itemStack; }
        public AtlasPage getPage() { return page; }

        /**
         * Returns 0 once the page is closed, so handles to cleaned-up legacy pages report
         * themselves as not renderable.
         */
        public int getSize() {
            return (page != null && page.isValid()) ? page.getSize() : 0;
        }

        @Override public boolean hasItem() { return !itemStack.method_7960(); }
        @Override public boolean isAnimated() { return animated; }
        @Override public boolean isPermanent() { return false; }
    }

    public static class ItemHandle {
        private final AtlasEntry<ModelIdentityKey> entry;
        private final ItemAtlas atlas;

        ItemHandle(AtlasEntry<ModelIdentityKey> entry, ItemAtlas atlas) {
            this.entry = entry;
            this.atlas = atlas;
        }

        /**
         * Real entries ask their own page, because legacy entries keep an index into an older page
         * list that no longer matches pages.
         */
        public int getSize() {
            if (entry instanceof ItemEntry) {
                return ((ItemEntry) entry).getSize();
            }
            return atlas.getPageSize(entry.getPageIndex());
        }

        @Nullable
        public RhiTexture getColorTexture() {
            if (entry instanceof ItemEntry) {
                // Reads the stored page for the same reason as getSize.
                return ((ItemEntry) entry).getPage().colorTexture;
            }
            return atlas.getPageColorTexture(entry.getPageIndex());
        }

        public float getU0() { return entry.getU0(); }
        public float getV0() { return entry.getV0(); }
        public float getU1() { return entry.getU1(); }
        public float getV1() { return entry.getV1(); }
        /**
         * Top-left pixel of the drawable area within the page, already inside the padding.
         */
        public int getX3() { return entry.getSlot().getX(); }
        public int getY3() { return entry.getSlot().getY(); }
        public int getSlotSize() { return entry.getSlot().getWidth(); }
        /**
         * Derives padding from slot width as width * 2 / 16: 32 gives 4, matching updateScale. For
         * a placeholder the width is the whole slot, so at scale 2 it gives 40 * 2 / 16 = 5.
         */
        public int getSlotPadding() { return entry.getSlot().getWidth() * ITEM_PADDING / ITEM_SIZE; }

        public int getPageIndex() { return entry.getPageIndex(); }
        public boolean isReady() { return entry.isReady(); }
        public boolean isAnimated() { return entry.isAnimated(); }
        public ModelIdentityKey getKey() { return entry.getIdentityKey(); }

        /**
         * Refreshes the entry's use time, delaying its eviction.
         */
        public void markUsed() { entry.touch(); }

        public boolean isPlaceholder() { return entry instanceof PlaceholderEntry; }
        public boolean isRenderable() { return getSize() > 0; }
    }

    /**
     * Snapshot of an entry's priority and use count at queue time. If the use count is bumped
     * later, say from 3 to 4, isStale is true and renderPending skips the wrapper.
     */
    static class QueuedEntry {
        final ItemEntry entry;
        final int version;
        final int priority;

        QueuedEntry(ItemEntry entry) {
            this.entry = entry;
            this.priority = entry.getPriority();
            this.version = entry.getUseCount();
        }

        int getPriority() { return priority; }
        boolean isStale() { return entry.getUseCount() != version; }
    }

    static class PlaceholderEntry extends AtlasEntry<ModelIdentityKey> {
        PlaceholderEntry(AtlasSlot slot) {
            // Uses an empty identity list as its key, since a placeholder has no model.
            super(slot, new ModelIdentityKey(java.util.List.of()));
        }

        @Override public boolean hasItem() { return false; }
        @Override public boolean isAnimated() { return false; }
    }
}
