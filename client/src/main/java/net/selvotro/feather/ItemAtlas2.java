/*
 * Wraps a delegate render atlas to hand out icon handles for item stacks, while keeping its own
 * tracking of animated entries, a first-rendered entry and an entry list per item, and a queue of
 * requests to replay. Scheduled requests resolve slots through findKeysWithPriority and record
 * animated entries; lookupIcon instead scores ready entries already known for the item and returns
 * the best one. Base-class lifecycle hooks drive the rest: a refresh syncs scale with the window's
 * GUI scale and prunes animation tracking, a reload replays the queue, and clear or close empty
 * all local collections. Changing scale writes the shared scale array and flushes the delegate.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

public class ItemAtlas2 extends DelegatingAtlas<class_1799, ModelIdentityKey, ItemEntry> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RdgItemAtlas");

    /* === Constants === */

    public static final long ENTRY_TTL_MILLIS = 120_000;

    public static final int DEFAULT_TILE_SIZE = 16;

    public static final int DEFAULT_SPACING = 2;

    /* === Fields === */

    private final Map<class_1792, ItemEntry> entryByItem = new HashMap();

    /**
     * Several entries per item; lookupIcon scores them alongside entryByItem, and onEntryAdded
     * removes an entry and drops the list once it is empty.
     */
    private final Map<class_1792, List<ItemEntry>> entriesByItem = new HashMap();

    /**
     * Keys counted by animatedCount and evicted by releaseAll; requestAnimated may add a caller
     * key that differs from the entry's own identity key.
     */
    private final Set<ModelIdentityKey> animatedKeys = new HashSet();

    /**
     * Concurrent set, so pruneAnimated can remove through its iterator while requests add entries.
     */
    private final Set<ItemEntry> animatedEntries = Collections.newSetFromMap(new ConcurrentHashMap());

    private float scale = 1.0F;

    private final int baseItemSize;

    /**
     * Single-element array shared with other holders; setScale writes index 0 so they see the new
     * scale, while the constructor leaves it as given.
     */
    private final float[] scaleRef;

    private final RenderTypes.Renderer2 entryRenderer;

    /**
     * Stored requests are not drained by a reload, so each one is replayed on every reload until
     * cleared.
     */
    private final List<ItemAtlas2.QueuedRequest> queuedRequests = new ArrayList();

    private final ItemAtlasProfiler profiler = new ItemAtlasProfiler();

    /* === Construction === */

    ItemAtlas2(ItemIconCacheBuilder builder, RenderAtlas<class_1799, ModelIdentityKey, ItemEntry> delegate, float[] scaleRef) {
        super(builder.name, delegate);
        this.entryRenderer = Objects.requireNonNull(builder.renderer, "entryRenderer required");
        this.scale = builder.scale;
        this.baseItemSize = builder.size;
        this.scaleRef = scaleRef;
        LOGGER.info(
                "Created {} with {} packing, {} eviction, baseItemSize={}", builder.name, builder.strategy.getAlgorithm(), builder.policy.getClass().getSimpleName(), this.baseItemSize
        );
    }

    /* === Request API === */

    public ItemRenderHandle requestIcon(class_1799 itemStack) {
        // Uses the default priority of 100.
        return this.requestIconWithPriority(itemStack, 100);
    }

    public ItemRenderHandle requestIconWithPriority(class_1799 itemStack, int priority) {
        // The finally block closes the profiler timing even when the lookup throws.
        long profilerStart = this.profiler.beginSchedule();

        ItemRenderHandle result;
        try {
            result = this.fetchEntry(itemStack, priority);
        } finally {
            this.profiler.endSchedule(profilerStart);
        }

        return result;
    }

    private ItemRenderHandle fetchEntry(class_1799 itemStack, int priority) {
        // A null or empty stack returns an empty handle without touching the delegate.
        if (itemStack != null && !itemStack.method_7960()) {
            AtlasHandle<ModelIdentityKey> handle = this.findKeysWithPriority(itemStack, priority);
            if (!handle.isValid()) {
                return ItemRenderHandle.empty();
            } else {
                SlotEntry<ModelIdentityKey> baseEntry = handle.getEntry();
                // A slot whose entry is not an ItemEntry still yields a handle, with a null item
                // entry inside it.
                ItemEntry itemEntry = baseEntry instanceof ItemEntry ? (ItemEntry)baseEntry : null;
                // Here the animation decision comes from the entry itself and it is tracked under
                // its own identity key.
                if (itemEntry != null && itemEntry.isAnimated()) {
                    this.animatedKeys.add(itemEntry.getIdentityKey());
                    this.animatedEntries.add(itemEntry);
                }

                return new ItemRenderHandle(handle, itemEntry);
            }
        } else {
            return ItemRenderHandle.empty();
        }
    }

    public ItemRenderHandle requestAnimated(class_1799 itemStack, ModelIdentityKey key, boolean animated) {
        return this.requestAnimatedWithPriority(itemStack, key, animated, 100);
    }

    public ItemRenderHandle requestAnimatedWithPriority(class_1799 itemStack, ModelIdentityKey key, boolean animated, int priority) {
        // Also requires a key; animation is decided by the caller's flag, not by the entry.
        if (itemStack != null && !itemStack.method_7960() && key != null) {
            AtlasHandle<ModelIdentityKey> handle = this.findKeysWithPriority(itemStack, priority);
            if (!handle.isValid()) {
                return ItemRenderHandle.empty();
            } else {
                SlotEntry<ModelIdentityKey> baseEntry = handle.getEntry();
                ItemEntry itemEntry = baseEntry instanceof ItemEntry ? (ItemEntry)baseEntry : null;
                if (animated && itemEntry != null) {
                    this.animatedKeys.add(key);
                    this.animatedEntries.add(itemEntry);
                }

                return new ItemRenderHandle(handle, itemEntry);
            }
        } else {
            return ItemRenderHandle.empty();
        }
    }

    /* === Fallback Lookup === */

    public ItemRenderHandle lookupIcon(class_1799 itemStack) {
        // Timed as a fallback in the profiler, separately from scheduled requests.
        long profilerStart = this.profiler.beginFallback();

        ItemRenderHandle result;
        try {
            result = this.findBestEntry(itemStack);
        } finally {
            this.profiler.endFallback(profilerStart);
        }

        return result;
    }

    private ItemRenderHandle findBestEntry(class_1799 itemStack) {
        if (itemStack != null && !itemStack.method_7960()) {
            class_1792 item = itemStack.method_7909();
            ItemEntry bestEntry = null;
            // Starts below any possible score so the first ready entry always wins; on equal
            // scores the earlier one stays, and the cached entry is checked first.
            int bestScore = Integer.MIN_VALUE;
            ItemEntry cached = this.entryByItem.get(item);
            if (cached != null && cached.isReady()) {
                int score = this.scoreEntry(cached);
                if (score > bestScore) {
                    bestScore = score;
                    bestEntry = cached;
                }
            }

            List<ItemEntry> currentEntries = this.entriesByItem.get(item);
            if (currentEntries != null) {
                for (ItemEntry entry : currentEntries) {
                    if (entry.isReady()) {
                        int score = this.scoreEntry(entry);
                        if (score > bestScore) {
                            bestScore = score;
                            bestEntry = entry;
                        }
                    }
                }
            }

            if (bestEntry != null) {
                // The returned handle comes from removeKeysFor with the winner's stack; if that
                // handle is invalid the result is empty, even though a ready entry was found.
                AtlasHandle<ModelIdentityKey> handle = this.removeKeysFor(bestEntry.getItemStack());
                if (handle.isValid()) {
                    return new ItemRenderHandle(handle, bestEntry);
                }
            }

            return ItemRenderHandle.empty();
        } else {
            return ItemRenderHandle.empty();
        }
    }

    /**
     * Adds 100 if the entry's scale still matches, 50 if ready and 10 if not animated; a ready,
     * static entry at the current scale scores 160, the same entry animated scores 150, and one
     * with a changed scale scores 60.
     */
    private int scoreEntry(ItemEntry entry) {
        int score = 0;
        if (!entry.isScaleChanged(this.scale)) {
            score += 100;
        }

        if (entry.isReady()) {
            score += 50;
        }

        if (!entry.isAnimated()) {
            score += 10;
        }

        return score;
    }

    /* === Request Queue === */

    public void enqueue(class_1799 itemStack, int priority) {
        if (itemStack != null && !itemStack.method_7960()) {
            // Null or empty stacks are ignored; the stack stored is the result of method_7972,
            // together with the given priority.
            this.queuedRequests.add(new ItemAtlas2.QueuedRequest(itemStack.method_7972(), priority));
        }
    }

    public void clearQueue() {
        this.queuedRequests.clear();
    }

    public int queueSize() {
        return this.queuedRequests.size();
    }

    /* === Lifecycle Hooks === */

    @Override
    protected void onReloaded() {
        // Replays each queued stack at its stored priority through the scheduled path, so
        // profiling and animation tracking apply as for live requests.
        for (ItemAtlas2.QueuedRequest def : this.queuedRequests) {
            this.requestIconWithPriority(def.stack, def.priority);
        }
    }

    @Override
    protected void onRefreshed() {
        // Runs on each refresh: scale sync first, then animation pruning, then a possible profiler
        // report.
        this.updateScale();
        this.pruneAnimated();
        this.profiler.maybeReport();
    }

    private void updateScale() {
        class_310 mc = class_310.method_1551();
        if (mc.method_22683() != null) {
            // Clamps the window scale to at least 1; differences up to 0.001 are treated as no
            // change, matching the tolerance in setScale.
            float guiScale = (float)Math.max(1, mc.method_22683().method_4495());
            if (Math.abs(this.scale - guiScale) > 0.001F) {
                this.setScale(guiScale);
            }
        }
    }

    private void pruneAnimated() {
        Iterator<ItemEntry> iterator = this.animatedEntries.iterator();

        while (iterator.hasNext()) {
            ItemEntry entry = iterator.next();
            // Entries whose key has left the delegate's entry map stop being tracked; ready
            // entries still present are marked for update on every refresh so they redraw.
            if (!this.getEntryMap().containsKey(entry.getIdentityKey())) {
                iterator.remove();
                this.animatedKeys.remove(entry.getIdentityKey());
            } else if (entry.isReady()) {
                entry.markNeedsUpdate();
            }
        }
    }

    @Override
    protected void onCleared() {
        this.entryByItem.clear();
        this.entriesByItem.clear();
        this.animatedKeys.clear();
        this.animatedEntries.clear();
        this.queuedRequests.clear();
    }

    @Override
    protected void onClosing() {
        this.entryByItem.clear();
        this.entriesByItem.clear();
        this.animatedKeys.clear();
        this.animatedEntries.clear();
        this.queuedRequests.clear();
    }

    @Override
    protected void onEntryAdded(ModelIdentityKey key, ItemEntry entry) {
        // Drops the key and entry from animation tracking and from both per-item maps; entryByItem
        // is removed only when it holds this exact entry instance.
        this.animatedKeys.remove(key);
        this.animatedEntries.remove(entry);
        class_1799 itemStack = entry.getItemStack();
        if (itemStack != null) {
            class_1792 item = itemStack.method_7909();
            List<ItemEntry> entries = this.entriesByItem.get(item);
            if (entries != null) {
                entries.remove(entry);
                if (entries.isEmpty()) {
                    this.entriesByItem.remove(item);
                }
            }

            if (this.entryByItem.get(item) == entry) {
                this.entryByItem.remove(item);
            }

        }
    }

    /* === Scale/Configuration === */

    public void setScale(float newScale) {
        // Changes under 0.001 are ignored, so repeated calls with the same scale never flush.
        if (Math.abs(this.scale - newScale) < 0.001F) {
            return;
        }
        float oldScale = this.scale;
        this.scale = newScale;
        this.scaleRef[0] = newScale;
        // Flushing the delegate happens after the new scale is stored, so anything rebuilt
        // afterwards sees the new value.
        this.getDelegate().flush();

        LOGGER.info(
                "{}: Scale changed {}→{}, invalidated {} entries for re-slotting",
                this.getName(),
                oldScale,
                newScale,
                this.getHeight()
        );
    }

    public float getScale() {
        return this.scale;
    }

    public void invalidateItem(class_1792 item) {
        // Evicts every listed entry for the item by identity key, then forgets the first-rendered
        // entry for it.
        List<ItemEntry> entries = this.entriesByItem.get(item);
        if (entries != null) {
            for (ItemEntry entry : entries) {
                this.evict(entry.getIdentityKey());
            }
        }

        this.entryByItem.remove(item);
    }

    public void releaseAll() {
        // Evicts each tracked animated key; the sets themselves are not cleared here.
        for (ModelIdentityKey key : this.animatedKeys) {
            this.evict(key);
        }
    }

    /* === Direct Rendering === */

    public boolean renderDirect(ItemRenderHandle handle) {
        // Returns false without rendering on an invalid handle, a missing item entry, a failed
        // buffer bind or a missing page.
        if (!handle.isValid()) {
            return false;
        } else {
            ItemEntry entry = handle.getEntry();
            if (entry == null) {
                return false;
            } else {
                int pageIndex = entry.getPageIndex();
                if (!this.bindBuffer(pageIndex, RenderStates.INSTANCE)) {
                    return false;
                } else {
                    AtlasPage page = this.getSampler(pageIndex);
                    if (page == null) {
                        return false;
                    } else {
                        try {
                            this.renderEntry(entry, page, null);
                            // Marked ready only after rendering returned normally; on an exception
                            // the error is logged and the result reflects whatever ready state the
                            // entry already had.
                            entry.markReady();
                        } catch (Exception e) {
                            LOGGER.error("Failed to render entry directly: {}", entry.getIdentityKey(), e);
                        }

                        return entry.isReady();
                    }
                }
            }
        }
    }

    public Map<ModelIdentityKey, ItemEntry> getEntries() {
        return this.getEntryMap();
    }

    public int animatedCount() {
        return this.animatedKeys.size();
    }

    public ItemAtlasProfiler getProfiler() {
        return this.profiler;
    }

    /* === Debug === */

    @Override
    public String getDebugLabel() {
        // The labels map entries to getHeight, pages to getSampleCount and pending to getWidth;
        // utilization and getTime are both shown as percentages.
        String baseSummary = String.format(
                "%s: entries=%d, pages=%d, pending=%d, animated=%d, util=%.1f%%, hit=%.1f%%",
                this.getName(),
                this.getHeight(),
                this.getSampleCount(),
                this.getWidth(),
                this.animatedCount(),
                this.getUtilization() * 100.0F,
                this.getTime() * 100.0
        );
        String profilerSummary = this.profiler.getFlushSummary();
        // The profiler summary is appended only when present and not reporting "no data".
        return profilerSummary != null && !profilerSummary.contains("no data") ? baseSummary + " | " + profilerSummary : baseSummary;
    }

    /* === Entry Rendering === */

    private void renderEntry(ItemEntry entry, AtlasPage page, RenderBackend backend) {
        long profilerStart = this.profiler.beginRender();

        try {
            class_1792 item = entry.getItemStack().method_7909();
            // Keeps the first entry rendered for each item; later renders of the same item do not
            // replace it.
            if (!this.entryByItem.containsKey(item)) {
                this.entryByItem.put(item, entry);
            }

            // The backend may be null, as when called from renderDirect.
            this.entryRenderer.render(entry, page, backend);
        } finally {
            this.profiler.endRender(profilerStart);
        }
    }

    /* === Static Factory === */

    public static ItemIconCacheBuilder createBuilder(String name) {
        return new ItemIconCacheBuilder(name);
    }

    /* === Nested Classes === */

    record QueuedRequest(class_1799 stack, int priority) {}
}
