/*
 * Renders item stacks into fixed-size slots on shared GPU texture pages and hands callers handles
 * that carry a page texture ID and slot coordinates. getEntry keys each request by the item's
 * render passes, reuses a matching entry or takes a slot first-fit across up to eight pages
 * (evicting expired entries when full), and queues a render task; render() later drains that
 * queue, drawing each entry into its slot with its page bound as the output target. A change in
 * the scale value moves all current pages and entries into a legacy set, which getExistingEntry
 * still searches for a ready match until cleanupLegacy closes it. The maps, queue and page lists
 * are shared mutable state with no locking, and createEntry and renderPending throw when called
 * off the render thread.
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

import net.minecraft.class_10366;
import net.minecraft.class_11278;
import net.minecraft.class_11540;
import net.minecraft.class_11684;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_811;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Model-keyed item rendering atlas with rhi paging.
 *
 * <p><b>Slot Layout:</b>
 * <pre>
 * +-----------------------------------+
 * | Padding | Content Area | Padding |
 * |   2px   |   16x16 px   |   2px   |
 * +-----------------------------------+
 * Total: 20x20 pixels (scaled by GUI scale factor)
 * </pre>
 */
public class ItemAtlas implements AutoCloseable {
    private static final Logger logger = DevLog.getLogger("ItemAtlas");
    private static final NamedPreconditions errorReporter = Assertions.assertThat("ItemAtlas");

    private static final int SLOT_BASE_SIZE = 16;
    private static final int PAGE_PADDING = 2;
    /**
     * Passed as the light argument to every item draw in renderEntry.
     */
    private static final int FULL_BRIGHT_LIGHT = 15728880;

    /**
     * Upper bound on current pages only; legacy pages are not counted. Once eight pages are full,
     * a new key can only get a slot after evictStale frees one.
     */
    private static final int MAX_PAGES = 8;

    /**
     * Timeout passed to isExpired in evictStale for entries whose isLoaded() is false, meaning
     * non-persistent ones; persistent ones get HOT_TIMEOUT_MS, four times as long.
     */
    private static final long UNUSED_TIMEOUT_MS = 30_000L;
    private static final long HOT_TIMEOUT_MS = 120_000L;

    private final class_310 client;
    private final class_11278 itemBuffer;

    /**
     * Current pages; a page's atlasIndex is its position in this list, which stays valid because
     * the list is only appended to or cleared as a whole.
     */
    private final List<AtlasPage> pages = new ArrayList<>();

    /**
     * Main index with one entry per key. renderPending drops a queued entry once this map no
     * longer maps its key to that same object.
     */
    private final Map<ModelIdentityKey, ItemEntry> entriesByKey = new HashMap<>();
    /**
     * Per-item lists of current entries, searched for fallbacks and copied into
     * legacyEntriesByItem on a scale change; evictStale removes lists that become empty.
     */
    private final Map<class_1792, List<ItemEntry>> entriesByItem = new HashMap<>();
    /**
     * Caches the entry getExistingEntry last chose for each item. It may point into a legacy page,
     * so cleanupLegacy removes such values before closing those pages.
     */
    private final Map<class_1792, ItemEntry> primaryEntryByItem = new HashMap<>();

    /**
     * The smallest priority value is polled first. The comparator reads the entry's live priority,
     * so a priority change is handled by adding a fresh task and making the older one stale
     * through the access count.
     */
    private final PriorityQueue<PendingTask> pendingQueue = new PriorityQueue<>(Comparator.comparingInt(PendingTask::getPriority));
    /**
     * Entries that currently own a live task in pendingQueue, used to avoid queuing one entry
     * twice; cleared for an entry when its live task is polled or the entry is evicted.
     */
    private final Set<ItemEntry> queuedEntries = new HashSet<>();

    /**
     * Pages from before the last scale change, kept open so their entries can still serve as
     * fallbacks; closed by cleanupLegacy, transitionToLegacy or close.
     */
    private final List<AtlasPage> legacyPages = new ArrayList<>();
    private final Map<class_1792, List<ItemEntry>> legacyEntriesByItem = new HashMap<>();
    private int legacyEntryCount = 0;
    /**
     * Milliseconds of the last scale change; drives both the one-second merge window in
     * transitionToLegacy and the LEGACY_TIMEOUT_MS expiry in cleanupLegacy.
     */
    private long lastTransitionTime = 0;
    private static final long LEGACY_TIMEOUT_MS = 5000;

    /**
     * Defaults only; updateScale overwrites both on its first run, before any page exists.
     */
    private int pageWidth = 2048;
    private int pageHeight = 2048;

    /**
     * Slot geometry derived from the scale in updateScale; slotSize includes the padding on both
     * sides.
     */
    private int slotSize;
    private int slotPadding;
    private int slotsPerRow;
    private int slotsPerColumn;
    private int slotsPerPage;

    /**
     * Starts at -1 so the constructor's updateScale call computes the geometry.
     */
    private int lastScale = -1;
    /**
     * Grows on every createPage call and never resets, unlike the page index, so pages made after
     * a scale change get texture names distinct from legacy pages that are still registered.
     */
    private int pageCounter = 0;
    private final ItemAtlasProfiler profiler = new ItemAtlasProfiler();

    /**
     * Rejects a null client before any state is built, then creates the item buffer and runs
     * updateScale, whose first run sets the geometry and performs a transition with nothing to
     * move.
     */
    public ItemAtlas(class_310 client) {
        if (client == null) {
            errorReporter.log("mc cannot be null");
            throw new IllegalArgumentException("mc cannot be null");
        }
        this.client = client;
        this.itemBuffer = new class_11278("feather_items", -1000.0F, 1000.0F, true);
        updateScale();
    }

    /**
     * Default priority is 100; lower values are drawn earlier.
     */
    public EntryHandle getEntry(class_1799 stack) {
        return getEntryWithPriority(stack, 100);
    }

    /**
     * The profiler records schedule time even when createEntry throws or returns a fallback.
     */
    public EntryHandle getEntryWithPriority(class_1799 stack, int priority) {
        long beginTime = profiler.beginSchedule();
        try {
            return createEntry(stack, priority);
        } finally {
            profiler.endSchedule(beginTime);
        }
    }

    /**
     * Returns a handle at once; the slot is only drawn by a later render(). Empty stacks, a null
     * client field, an empty render state and a full atlas all yield a new fallback handle that is
     * not stored anywhere.
     */
    private EntryHandle createEntry(class_1799 stack, int priority) {
        checkRenderThread();
        // Runs before the lookup so that after a scale change the old entries are already in
        // legacy and new slots use the new geometry.
        updateScale();

        if (stack.method_7960() || client.field_1687 == null || client.field_1724 == null) {
            return emptyEntry();
        }

        // The render state is built here only to derive the key and the persistence flag;
        // renderEntry builds it again at draw time.
        class_11540 itemRenderState = new class_11540();
        client.method_65386().method_65598(itemRenderState, stack,
                class_811.field_4317, client.field_1687, client.field_1724, 0);

        if (itemRenderState.method_65606()) {
            return emptyEntry();
        }

        List passes = itemRenderState.method_72239();
        // Stacks whose passes produce equal keys share one entry and one slot.
        ModelIdentityKey key = new ModelIdentityKey(passes);
        boolean persistent = itemRenderState.method_70948();

        ItemEntry existing = entriesByKey.get(key);
        if (existing != null) {
            existing.touch();
            // A persistent entry is requeued on every request, so its slot is redrawn from the
            // stack's current state.
            if (persistent) {
                existing.markNeedsUpdate();
                boolean priorityChanged = existing.getPriority() != priority;
                existing.setPriority(priority);
                if (queuedEntries.contains(existing)) {
                    // Already queued: only a priority change needs a new task.
                    // incrementAccessCount makes the earlier task stale, so an entry queued at 100
                    // and then requested at 10 is drawn once, from the new task.
                    if (priorityChanged) {
                        existing.incrementAccessCount();
                        pendingQueue.add(new PendingTask(existing));
                    }
                } else {
                    // Not queued means it was already drawn; queue it for a redraw and mark it
                    // queued.
                    pendingQueue.add(new PendingTask(existing));
                    queuedEntries.add(existing);
                }
            }
            return new EntryHandle(existing, this);
        }

        // On failure, expired entries are evicted once and allocation is retried before falling
        // back.
        Slot slot = allocateSlot();
        if (slot == null) {
            evictStale();
            slot = allocateSlot();
            if (slot == null) {
                logger.warn("No slots available for item {}", stack.method_7909());
                return emptyEntry();
            }
        }

        AtlasPage page = pages.get(slot.getPage());
        // The entry keeps its page so its handle still resolves that page's texture after a scale
        // change moves the entry to legacy.
        ItemEntry entry = new ItemEntry(slot, stack.method_7972(), key, persistent, page);
        entry.setPriority(priority);
        entriesByKey.put(key, entry);
        entriesByItem.computeIfAbsent(stack.method_7909(), k -> new ArrayList<>()).add(entry);

        // New entries always start queued so the next render() draws them.
        pendingQueue.add(new PendingTask(entry));
        queuedEntries.add(entry);

        return new EntryHandle(entry, this);
    }

    /**
     * Fallback lookup for when a fresh entry is not yet drawn: returns a ready entry for the same
     * item from current or legacy data, or null. Unlike getEntry it never queues work.
     */
    @Nullable
    public EntryHandle getExistingEntry(class_1799 stack) {
        long beginTime = profiler.beginFallback();
        try {
            return findExistingEntry(stack);
        } finally {
            profiler.endFallback(beginTime);
        }
    }

    @Nullable
    private EntryHandle findExistingEntry(class_1799 stack) {
        if (stack.method_7960()) {
            return null;
        }
        updateScale();
        class_1792 item = stack.method_7909();
        // The cached choice is used only while ready; otherwise the search runs again and either
        // replaces the cache or clears it.
        ItemEntry primary = primaryEntryByItem.get(item);
        if (primary != null && primary.isReady()) {
            return new EntryHandle(primary, this);
        }
        ItemEntry best = findBestLegacyEntry(stack);
        if (best != null) {
            primaryEntryByItem.put(item, best);
        } else {
            // The warning is logged only while some legacy entries exist.
            if (!legacyEntriesByItem.isEmpty()) {
                List<ItemEntry> legacyEntries = legacyEntriesByItem.get(item);
                logger.warn("No fallback found for {} - legacy has {} entries for this item, {} total item types",
                        item, legacyEntries != null ? legacyEntries.size() : 0, legacyEntriesByItem.size());
            }
            primaryEntryByItem.remove(item);
        }
        return best != null ? new EntryHandle(best, this) : null;
    }

    /**
     * Scans ready current entries of the item, then ready legacy ones, keeping the highest score.
     * Ties keep the earlier candidate, so a current entry wins a tie with a legacy one.
     */
    @Nullable
    private ItemEntry findBestLegacyEntry(class_1799 stack) {
        ItemEntry bestEntry = null;
        int bestScore = Integer.MIN_VALUE;
        boolean wantTag = stack.method_7958();
        int wantDamage = stack.method_7963() ? stack.method_7919() : 0;
        // Math.max(1, ...) keeps the divisor in scoreEntry nonzero; for non-damageable stacks
        // these values are not used.
        int wantMaxDamage = stack.method_7963() ? Math.max(1, stack.method_7936()) : 1;
        boolean isDamageable = stack.method_7963();
        class_1792 item = stack.method_7909();

        List<ItemEntry> currentEntries = entriesByItem.get(stack.method_7909());
        if (currentEntries != null) {
            for (int i = 0, n = currentEntries.size(); i < n; i++) {
                ItemEntry entry = currentEntries.get(i);
                if (entry.isReady()) {
                    int score = scoreEntry(entry, wantTag, wantDamage, wantMaxDamage, isDamageable);
                    // With +500, a current entry beats a legacy one with the same tag match, but a
                    // tag match (+1000) still outweighs being current: a current entry without a
                    // tag match scores at most 600.
                    score += 500; // Bonus for current (not legacy)
                    if (score > bestScore) {
                        bestScore = score;
                        bestEntry = entry;
                    }
                }
            }
        }

        List<ItemEntry> legacyEntries = legacyEntriesByItem.get(stack.method_7909());
        if (legacyEntries != null) {
            int notReadyCount = 0;
            for (int i = 0, n = legacyEntries.size(); i < n; i++) {
                ItemEntry entry = legacyEntries.get(i);
                if (!entry.isReady()) {
                    notReadyCount++;
                    continue;
                }
                int score = scoreEntry(entry, wantTag, wantDamage, wantMaxDamage, isDamageable);
                if (score > bestScore) {
                    bestScore = score;
                    bestEntry = entry;
                }
            }
            if (bestEntry == null && notReadyCount > 0) {
                logger.debug("Legacy has {} entries for {} but ALL {} are not ready",
                        legacyEntries.size(), stack.method_7909(), notReadyCount);
            }
        }

        return bestEntry;
    }

    /**
     * Matching tag presence adds 1000; damage closeness adds 0 to 100, scaled by the wanted max
     * damage. Example: wanted damage 10 of max 250, entry damage 60: diff 50, 50*100/250 = 20, so
     * 80; with a matching tag the score is 1080.
     */
    private int scoreEntry(ItemEntry entry, boolean wantTag, int wantDamage,
                           int wantMaxDamage, boolean isDamageable) {
        int score = 0;
        boolean entryHasTag = entry.getStack().method_7958();
        if (entryHasTag == wantTag) {
            score += 1000;
        }
        if (isDamageable) {
            int entryDamage = entry.getStack().method_7919();
            int damageDiff = Math.abs(entryDamage - wantDamage);
            int damageScore = 100 - Math.min(100, (damageDiff * 100) / wantMaxDamage);
            score += damageScore;
        } else {
            score += 100; // Non-damageable items always get full score
        }
        return score;
    }

    /**
     * The profiler records flush time and ticks even if drawing throws.
     */
    public void render() {
        long beginTime = profiler.currentNanos();
        try {
            renderPending();
        } finally {
            profiler.endFlush(beginTime);
            profiler.tick();
        }
    }

    /**
     * updateScale runs first so the queued tasks match the current geometry, then cleanupLegacy,
     * so legacy pages expire even when nothing is queued. The global output textures and
     * projection are saved here and restored in finally.
     */
    private void renderPending() {
        checkRenderThread();
        updateScale();
        cleanupLegacy();
        if (pendingQueue.isEmpty()) return;

        GpuTextureView savedColorTexture = RenderSystem.outputColorTextureOverride;
        GpuTextureView savedDepthTexture = RenderSystem.outputDepthTextureOverride;
        GpuBufferSlice savedProjection = RenderSystem.getProjectionMatrixBuffer();
        class_10366 savedProjectionType = RenderSystem.getProjectionType();

        try {
            // The projection is built from the page width and height, matching the pixel
            // coordinates renderEntry uses for slots.
            RenderSystem.setProjectionMatrix(itemBuffer.method_71092(pageWidth, pageHeight), class_10366.field_54954);
            client.field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
            class_4587 poseStack = new class_4587();
            // Stops early when either client field becomes null; the remaining tasks stay queued
            // for a later call.
            while (!pendingQueue.isEmpty() && client.field_1687 != null && client.field_1724 != null) {
                PendingTask task = pendingQueue.poll();
                // A superseded task is dropped without touching queuedEntries, because the newer
                // task for the same entry owns that flag.
                if (task.isStale()) continue;

                ItemEntry entry = task.entry;
                queuedEntries.remove(entry);
                // Skips entries that are no longer the map's entry for their key.
                if (entriesByKey.get(entry.getIdentityKey()) != entry) continue;

                // entry.getWidth() is used as the page index here and in evictStale.
                int pageIndex = entry.getWidth();
                if (pageIndex < 0 || pageIndex >= pages.size()) {
                    logger.warn("Entry has invalid page index {}", pageIndex);
                    continue;
                }

                AtlasPage page = pages.get(pageIndex);
                if (!page.isValid()) {
                    logger.warn("Page {} is invalid", pageIndex);
                    continue;
                }

                // Each entry is drawn with its own page bound as both the color and the depth
                // output.
                RenderSystem.outputColorTextureOverride = page.getColorView();
                RenderSystem.outputDepthTextureOverride = page.getDepthView();
                long renderBeginTime = profiler.beginRender();
                renderEntry(entry, poseStack, page);
                profiler.endRender(renderBeginTime);
                entry.markLoaded();
            }
        } finally {
            RenderSystem.outputColorTextureOverride = savedColorTexture;
            RenderSystem.outputDepthTextureOverride = savedDepthTexture;
            if (savedProjection != null) {
                RenderSystem.setProjectionMatrix(savedProjection, savedProjectionType);
            }
        }
    }

    /**
     * Returns 0 for an index outside the current pages or a page without a valid target;
     * EntryHandle.hasTexture treats 0 as no texture.
     */
    public int getPageTextureId(int index) {
        if (index >= 0 && index < pages.size()) {
            return pages.get(index).getTextureId();
        }
        return 0;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    /**
     * The per-slot content size, for example 32 at scale 2.
     */
    public int getInnerSlotSize() {
        return slotSize - slotPadding * 2;
    }

    public int getEntryCount() {
        return entriesByKey.size();
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getPendingCount() {
        return pendingQueue.size();
    }

    public int getLegacyEntryCount() {
        return legacyEntryCount;
    }

    public String describe() {
        return String.format("ItemAtlas: %d entries, %d pages, %d pending, %d legacy | %s", entriesByKey.size(), pages.size(), pendingQueue.size(), getLegacyEntryCount(), profiler.getSummary());
    }

    public ItemAtlasProfiler getProfiler() {
        return profiler;
    }

    /**
     * Recomputes the geometry only when the scale value changes. Example: scale 2 gives content
     * 32, padding 4 and slot 40; a 2048 page then holds 51 by 51 = 2601 slots, and 8 pixels per
     * edge stay unused.
     */
    private void updateScale() {
        int scale = client.method_22683().method_4495();
        if (scale == lastScale) return;

        lastScale = scale;
        int contentSize = SLOT_BASE_SIZE * scale;
        int padding = PAGE_PADDING * scale;

        slotSize = contentSize + padding * 2;
        slotPadding = padding;
        // Pages are square, sized to the device maximum clamped to 512..2048.
        pageWidth = Math.max(512, Math.min(2048, RenderSystem.getDevice().getMaxTextureSize()));
        pageHeight = pageWidth;

        slotsPerRow = pageWidth / slotSize;
        slotsPerColumn = pageHeight / slotSize;
        slotsPerPage = slotsPerRow * slotsPerColumn;

        logger.info("ItemAtlas: scale={}, slotSize={}, page={}x{}, slotsPerPage={}",
                scale, slotSize, pageWidth, pageHeight, slotsPerPage);

        // Existing pages were laid out for the old slot size, so they move to legacy and new pages
        // are created on demand.
        transitionToLegacy();
    }

    /**
     * If the previous transition was less than one second ago, the old legacy set is kept and the
     * current set is appended, so rapid scale changes still leave fallbacks; otherwise the old
     * legacy pages are closed first. After that, all current state, pending tasks included, is
     * cleared.
     */
    private void transitionToLegacy() {
        long now = System.currentTimeMillis();
        boolean recentTransition = (now - lastTransitionTime) < 1000L;

        if (!recentTransition) {
            for (AtlasPage page : legacyPages) {
                page.close();
            }
            legacyPages.clear();
            legacyEntriesByItem.clear();
            legacyEntryCount = 0;
        }

        legacyPages.addAll(pages);
        int newEntryCount = 0;
        for (Map.Entry<class_1792, List<ItemEntry>> e : entriesByItem.entrySet()) {
            List<ItemEntry> existing = legacyEntriesByItem.get(e.getKey());
            // existing can only be non-null in the recent case, because otherwise the map was just
            // cleared.
            if (existing != null && recentTransition) {
                existing.addAll(e.getValue());
            } else {
                legacyEntriesByItem.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            newEntryCount += e.getValue().size();
        }
        legacyEntryCount += newEntryCount;
        lastTransitionTime = now;

        pages.clear();
        entriesByKey.clear();
        entriesByItem.clear();
        primaryEntryByItem.clear();
        pendingQueue.clear();
        queuedEntries.clear();

        logger.debug("Transitioned to legacy (keepOld={}): {} pages, {} entries across {} item types",
                recentTransition,
                legacyPages.size(), legacyEntryCount, legacyEntriesByItem.size());
    }

    /**
     * Closes the whole legacy set at once, LEGACY_TIMEOUT_MS after the last transition or when
     * more than 16 pages have built up.
     */
    private void cleanupLegacy() {
        if (legacyPages.isEmpty()) return;

        long now = System.currentTimeMillis();
        boolean timedOut = (now - lastTransitionTime) > LEGACY_TIMEOUT_MS;
        boolean tooMany = legacyPages.size() > 16;

        if (timedOut || tooMany) {
            int pageCount = legacyPages.size();
            // Cached primaries on legacy pages are removed first, so getExistingEntry cannot
            // return a handle on a page that is about to close.
            primaryEntryByItem.values().removeIf(e -> legacyPages.contains(e.getPage()));
            for (AtlasPage page : legacyPages) {
                page.close();
            }
            legacyPages.clear();
            legacyEntriesByItem.clear();
            legacyEntryCount = 0;
            logger.debug("Cleaned up {} legacy pages (timeout={}, tooMany={})",
                    pageCount, timedOut, tooMany);
        }
    }

    /**
     * Takes the first page with room, in creation order, and otherwise adds one page while fewer
     * than MAX_PAGES exist; returns null when both fail.
     */
    @Nullable
    private Slot allocateSlot() {
        for (AtlasPage page : pages) {
            if (page.hasFreeSlot()) {
                return page.allocateSlot(slotSize, slotPadding);
            }
        }

        if (pages.size() < MAX_PAGES) {
            AtlasPage page = createPage();
            if (page != null) {
                return page.allocateSlot(slotSize, slotPadding);
            }
        }

        return null;
    }

    /**
     * Creates a color and a depth texture and wraps and registers each one; the page is added only
     * if all four steps succeed, and each failure releases what was made before it.
     */
    @Nullable
    private AtlasPage createPage() {
        int index = pages.size();
        int id = pageCounter++;
        try {
            RhiTextureDesc colorDesc = RhiTextureDesc.texture2D(pageWidth, pageHeight, InternalFormat.RGBA8).build();
            Texture colorTexture = Texture.create("ItemAtlas_Color_" + id, colorDesc);
            if (colorTexture == null || !colorTexture.isValid()) {
                logger.error("Failed to create color RhiTexture for page {}", index);
                return null;
            }

            RhiTextureDesc depthDesc = RhiTextureDesc.depthTarget(pageWidth, pageHeight, InternalFormat.DEPTH32).build();
            Texture depthTexture = Texture.create("ItemAtlas_Depth_" + id, depthDesc);
            if (depthTexture == null || !depthTexture.isValid()) {
                colorTexture.close();
                logger.error("Failed to create depth RhiTexture for page {}", index);
                return null;
            }

            ManagedTexture colorTarget;
            try {
                colorTarget = MinecraftTextureManager.importTexture("item_atlas_color_" + id, colorTexture)
                        .persistent(true)
                        .register()
                        .build();
            } catch (Exception e) {
                colorTexture.close();
                depthTexture.close();
                logger.error("Failed to wrap color texture for page {}", index, e);
                return null;
            }

            ManagedTexture depthTarget;
            try {
                depthTarget = MinecraftTextureManager.importTexture("item_atlas_depth_" + id, depthTexture)
                        .persistent(true)
                        .register()
                        .build();
            } catch (Exception e) {
                colorTarget.unregister();
                colorTarget.close();
                depthTexture.close();
                logger.error("Failed to wrap depth texture for page {}", index, e);
                return null;
            }

            AtlasPage page = new AtlasPage(index, pageWidth, pageHeight, slotsPerRow, slotsPerColumn, slotsPerPage,
                    colorTexture, depthTexture, colorTarget, depthTarget);
            pages.add(page);

            logger.info("Created atlas page {}, total pages={}", index, pages.size());
            return page;
        } catch (Exception e) {
            logger.error("Failed to create page {}", index, e);
            return null;
        }
    }

    /**
     * Clears the slot's square in both targets, then draws the item scaled to fill it, with a
     * scissor so the draw stays inside that square.
     */
    private void renderEntry(ItemEntry entry, class_4587 poseStack, AtlasPage page) {
        class_1799 stack = entry.getStack();
        Slot slot = entry.getSlot();

        // With a client field missing, the entry is requeued instead of drawn.
        if (client.field_1687 == null || client.field_1724 == null) {
            entry.markNeedsUpdate();
            if (!queuedEntries.contains(entry)) {
                pendingQueue.add(new PendingTask(entry));
                queuedEntries.add(entry);
            }
            return;
        }

        class_11540 itemRenderState = new class_11540();
        client.method_65386().method_65598(itemRenderState, stack,
                class_811.field_4317, client.field_1687, client.field_1724, 0);

        // An empty render state leaves the slot as it was.
        if (itemRenderState.method_65606()) return;

        int x = slot.getX();
        int y = slot.getY();
        // slot.getWidth() is the square's side for the clear, the pose and the scissor.
        int z = slot.getWidth();

        // The clear and scissor rectangles take y flipped against the page height (pageHeight - y
        // - z), while the pose below uses y as stored and negates the y scale.
        RenderSystem.getDevice().createCommandEncoder()
                .clearColorAndDepthTextures(page.getColorTexture(), 0,
                        page.getDepthTexture(), 1.0, x, pageHeight - y - z, z, z);

        poseStack.method_22903();
        // Moves the origin to the center of the square before scaling by its side.
        poseStack.method_46416(x + z / 2.0f, y + z / 2.0f, 0);
        poseStack.method_22905((float) z, -(float) z, (float) z);

        RenderSystem.enableScissorForRenderTypeDraws(x, pageHeight - y - z, z, z);

        try {
            // The setup switched here for some states is switched back in finally, so every entry
            // starts from the same setup.
            if (!itemRenderState.method_65608()) {
                client.field_1773.method_71114().method_71034(class_308.class_11274.field_60026);
            }

            class_11684 vertexConsumers = client.field_1773.method_72911();
            itemRenderState.method_65604(poseStack, vertexConsumers.method_73003(),
                    FULL_BRIGHT_LIGHT, class_4608.field_21444, 0);
            vertexConsumers.method_73002();
            client.method_22940().method_23000().method_22993();
        } finally {
            RenderSystem.disableScissorForRenderTypeDraws();
            poseStack.method_22909();
            client.field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
        }
    }

    /**
     * Removes every entry that isExpired reports past its timeout: frees its slot, removes it from
     * the per-item and primary maps and from queuedEntries, and bumps its access count so any
     * pending task for it becomes stale.
     */
    private void evictStale() {
        int evicted = 0;
        Iterator<Map.Entry<ModelIdentityKey, ItemEntry>> iter = entriesByKey.entrySet().iterator();
        while (iter.hasNext()) {
            ItemEntry entry = iter.next().getValue();
            long timeout = entry.isLoaded() ? HOT_TIMEOUT_MS : UNUSED_TIMEOUT_MS;
            if (entry.isExpired(timeout)) {
                int pageIndex = entry.getWidth();
                if (pageIndex >= 0 && pageIndex < pages.size()) {
                    // entry.getHeight() is used as the slot index within the page.
                    pages.get(pageIndex).freeSlot(entry.getHeight());
                }

                class_1792 item = entry.getStack().method_7909();
                List<ItemEntry> itemEntries = entriesByItem.get(item);
                if (itemEntries != null) {
                    itemEntries.remove(entry);
                    if (itemEntries.isEmpty()) {
                        entriesByItem.remove(item);
                    }
                }

                if (primaryEntryByItem.get(item) == entry) {
                    primaryEntryByItem.remove(item);
                }

                entry.incrementAccessCount();
                queuedEntries.remove(entry);
                iter.remove();
                evicted++;
            }
        }
        if (evicted > 0) {
            logger.debug("Evicted {} stale entries", evicted);
        }
    }

    /**
     * Builds a new, unstored fallback handle on each call; its slot takes -1 in the position where
     * real slots hold their page index.
     */
    private EntryHandle emptyEntry() {
        Slot slot = new Slot(-1, -1, 0, 0, slotSize, slotSize, pageWidth, pageHeight);
        FallbackEntry fallbackEntry = new FallbackEntry(slot);
        return new EntryHandle(fallbackEntry, this);
    }

    private void checkRenderThread() {
        if (!RenderSystem.isOnRenderThread()) {
            errorReporter.log("ItemAtlas must be accessed from render thread");
            throw new IllegalStateException("ItemAtlas must be accessed from render thread");
        }
    }

    /**
     * Releases current and legacy pages and the item buffer; pending work is dropped, not drawn.
     */
    @Override
    public void close() {
        logger.info("Closing ItemAtlas");
        pendingQueue.clear();
        queuedEntries.clear();
        entriesByKey.clear();
        entriesByItem.clear();
        primaryEntryByItem.clear();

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
        itemBuffer.close();
    }

    /**
     * One square page: a color and a depth texture with their registered wrappers, plus a bitmap
     * of used slots numbered row by row.
     */
    static class AtlasPage {
        final int atlasIndex;
        final int width, height;
        final int columns, rows, capacity;

        final Texture colorTexture;
        final Texture depthTexture;
        final ManagedTexture colorTarget;
        final ManagedTexture depthTarget;

        private final BitSet usedSlots;
        /**
         * Lowest free slot index, or capacity when the page is full.
         */
        private int firstFreeHint = 0;
        private int usedCount = 0;
        private boolean closed = false;

        AtlasPage(int index, int width, int height, int columns, int rows, int capacity,
                  Texture colorTexture, Texture depthTexture,
                  ManagedTexture colorTarget, ManagedTexture depthTarget) {
            this.atlasIndex = index;
            this.width = width;
            this.height = height;
            this.columns = columns;
            this.rows = rows;
            this.capacity = capacity;
            this.colorTexture = colorTexture;
            this.depthTexture = depthTexture;
            this.colorTarget = colorTarget;
            this.depthTarget = depthTarget;
            this.usedSlots = new BitSet(capacity);
        }

        boolean isValid() {
            return !closed && colorTexture != null && colorTexture.isValid()
                    && colorTarget != null && colorTarget.isValid();
        }

        boolean hasFreeSlot() {
            return usedCount < capacity;
        }

        int getTextureId() {
            return colorTarget != null && colorTarget.isValid() ? colorTarget.getTextureId() : 0;
        }

        GpuTextureView getColorView() {
            return colorTarget.method_71659();
        }

        GpuTextureView getDepthView() {
            return depthTarget.method_71659();
        }

        GpuTexture getColorTexture() {
            return colorTarget.getGpuTexture();
        }

        GpuTexture getDepthTexture() {
            return depthTarget.getGpuTexture();
        }

        /**
         * Example with slotSize 40, padding 4 and 51 columns: index 53 gives column 2 and row 1,
         * so x 84, y 44 and inner size 32.
         */
        @Nullable
        Slot allocateSlot(int slotSize, int slotPadding) {
            if (usedCount >= capacity) return null;

            // Use cached hint for O(1)
            int slotIndex = firstFreeHint;
            // When the hint is at capacity, the bitmap is rescanned from zero.
            if (slotIndex >= capacity) {
                slotIndex = usedSlots.nextClearBit(0);
                if (slotIndex >= capacity) return null;
            }

            // Every index below slotIndex is in use, so the next clear bit after it becomes the
            // new lowest free index.
            usedSlots.set(slotIndex);
            usedCount++;

            // Update hint for next allocation
            firstFreeHint = usedSlots.nextClearBit(slotIndex + 1);
            if (firstFreeHint >= capacity) {
                firstFreeHint = capacity;
            }

            int col = slotIndex % columns;
            int row = slotIndex / columns;
            int x = col * slotSize + slotPadding;
            int y = row * slotSize + slotPadding;
            int innerSize = slotSize - slotPadding * 2;

            return new Slot(atlasIndex, slotIndex, x, y, innerSize, innerSize, width, height);
        }

        /**
         * Ignores out-of-range and already-free indices, so freeing twice cannot drive usedCount
         * down twice.
         */
        void freeSlot(int index) {
            if (index < 0 || index >= capacity) return;
            if (!usedSlots.get(index)) return;

            usedSlots.clear(index);
            usedCount--;
            if (index < firstFreeHint) {
                firstFreeHint = index;
            }
        }

        /**
         * Runs once; later calls return early. Unregisters and closes both wrapped targets.
         */
        void close() {
            if (closed) return;
            closed = true;

            if (colorTarget != null) {
                colorTarget.unregister();
                colorTarget.close();
            }
            if (depthTarget != null) {
                depthTarget.unregister();
                depthTarget.close();
            }
        }
    }

    /**
     * Entry tied to the page it was allocated on. isLoaded returns the persistent flag, which
     * selects the longer eviction timeout and is what EntryHandle.isPersistent reports.
     */
    public static class ItemEntry extends AtlasEntry<ModelIdentityKey> {
        private final class_1799 stack;
        private final boolean persistent;
        private final AtlasPage page;

        public ItemEntry(Slot slot, class_1799 stack, ModelIdentityKey key,
                         boolean persistent, AtlasPage page) {
            super(slot, key);
            this.stack = stack;
            this.persistent = persistent;
            this.page = page;
        }

        public class_1799 getStack() {
            return stack;
        }

        public AtlasPage getPage() {
            return page;
        }

        /**
         * Returns 0 once the page is closed, so handles to cleaned-up legacy entries report no
         * texture.
         */
        public int getRenderedTextureId() {
            return page != null && page.isValid() ? page.getTextureId() : 0;
        }

        @Override
        public boolean load() {
            return !stack.method_7960();
        }

        @Override
        public boolean isLoaded() {
            return persistent;
        }

        @Override
        public boolean isLoadedCheck() {
            return false;
        }
    }

    /**
     * Handle given to callers; texture lookups go through the entry's own page when the entry has
     * one.
     */
    public static class EntryHandle {
        private final AtlasEntry<ModelIdentityKey> entry;
        private final ItemAtlas atlas;

        EntryHandle(AtlasEntry<ModelIdentityKey> entry, ItemAtlas atlas) {
            this.entry = entry;
            this.atlas = atlas;
        }

        /**
         * Entries other than ItemEntry go through getPageTextureId, which returns 0 for an
         * out-of-range index.
         */
        public int getTextureId() {
            if (entry instanceof ItemEntry itemEntry) {
                return itemEntry.getRenderedTextureId();
            }
            return atlas.getPageTextureId(entry.getWidth());
        }

        public float getU0() {
            return entry.getU();
        }

        public float getV0() {
            return entry.getV();
        }

        /**
         * The far UV corner comes from the entry's getTextureWidth and getTextureHeight.
         */
        public float getU1() {
            return entry.getTextureWidth();
        }

        public float getV1() {
            return entry.getTextureHeight();
        }

        public int getX4() {
            return entry.getSlot().getX();
        }

        public int getY4() {
            return entry.getSlot().getY();
        }

        public int getSize() {
            return entry.getSlot().getWidth();
        }

        public int getInset() {
            return entry.getSlot().getHeight();
        }

        public int getPageIndex() {
            return entry.getWidth();
        }

        public boolean isReady() {
            return entry.isReady();
        }

        public boolean isPersistent() {
            return entry.isLoaded();
        }

        public ModelIdentityKey getKey() {
            return entry.getIdentityKey();
        }

        public void touch() {
            entry.touch();
        }

        public boolean isFallback() {
            return entry instanceof FallbackEntry;
        }

        public boolean hasTexture() {
            return getTextureId() > 0;
        }
    }

    /**
     * Takes a snapshot of the entry's access count when queued. Any later incrementAccessCount
     * makes the task stale, so superseded or evicted work is skipped when polled instead of being
     * removed from the heap.
     */
    static class PendingTask {
        final ItemEntry entry;
        final int snapshotVersion;

        PendingTask(ItemEntry entry) {
            this.entry = entry;
            this.snapshotVersion = entry.getAccessCount();
        }

        int getPriority() {
            return entry.getPriority();
        }

        boolean isStale() {
            return entry.getAccessCount() != snapshotVersion;
        }
    }

    /**
     * Placeholder with an empty key; load and isLoaded both return false.
     */
    static class FallbackEntry extends AtlasEntry<ModelIdentityKey> {
        FallbackEntry(Slot slot) {
            super(slot, new ModelIdentityKey(List.of()));
        }

        @Override
        public boolean load() {
            return false;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }
    }
}
