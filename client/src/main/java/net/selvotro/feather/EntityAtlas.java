/*
 * Keeps an atlas of class_1297 entities keyed by integer uid, and hands storage, packing, eviction
 * and drawing to a wrapped RenderAtlas that Builder assembles. Callers either schedule an entity
 * at once or defer it with render yaw, pitch, scale and priority into a pending list. onReloaded
 * later drains that list, copies the render values onto entries already present and schedules each
 * entity that is still valid. Besides two counters from the latest drain, the pending list is the
 * only state kept here, and onReloaded, clearPending, onCleared and onClosing all empty it.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class EntityAtlas extends DelegatingAtlas<class_1297, Integer, EntityEntry> {
    static final Logger LOGGER4 = LoggerFactory2.createWishLogger("RdgEntityAtlas", Level.OFF);
    private static final FeatherAssert ASSERTIONS = Assertions.forName("RdgEntityAtlas");

    public static final int DEFAULT_ENTITY_SIZE = 64;
    public static final int DEFAULT_ATLAS_SIZE = 2048;
    public static final int DEFAULT_PADDING = 4;
    public static final long DEFAULT_TTL_MS = 250L;
    public static final int DEFAULT_MAX_ENTRIES = 64;

    private final class_310 client;
    private final int entitySize;
    /**
     * Requests wait here until the next onReloaded, in insertion order; the same uid may appear
     * more than once, and each copy is scheduled in turn.
     */
    private final List<DeferredEntity> pending = new ArrayList<>();
    /**
     * Statistics from the most recent onReloaded; both drop to 0 when it runs with nothing
     * pending.
     */
    private int lastProcessed = 0;
    private int lastNewPending = 0;

    EntityAtlas(RenderAtlas<class_1297, Integer, EntityEntry> delegate,
                             class_310 mc, int entitySize) {
        super("RdgEntityAtlas", delegate);
        this.client = mc;
        this.entitySize = entitySize;
    }

    public static EntityAtlas create() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This overload schedules without a priority through addKey, while the overload below goes
     * through addEntry with one; onReloaded always uses the prioritised form.
     */
    public AtlasHandle<Integer> schedule(int uid, class_1297 entity) {
        return addKey(uid, entity);
    }

    public AtlasHandle<Integer> schedule(int uid, class_1297 entity, int priority) {
        return addEntry(uid, entity, priority);
    }

    /**
     * Entities that are null, have method_5805 false or have method_31481 true are dropped here,
     * and they are checked again at drain time because an entity can change state while it waits.
     */
    public void defer(int uid, class_1297 entity, float bodyYaw, float pitch, float mobScale, int priority) {
        if (entity == null || !entity.method_5805() || entity.method_31481()) {
            return;
        }
        pending.add(new DeferredEntity(uid, entity, bodyYaw, pitch, mobScale, priority));
    }

    public void enqueue(class_1297 entity) {
        if (entity == null || !entity.method_5805() || entity.method_31481()) {
            return;
        }
        // The uid comes from method_5628, the same key invalidate evicts by, and the render values
        // are neutral: yaw and pitch 0, scale 1, priority 0.
        defer(entity.method_5628(), entity, 0f, 0f, 1.0f, 0);
    }

    public void clearPending() {
        pending.clear();
    }

    public int pendingCount() {
        return pending.size();
    }

    public int getLastProcessed() { return lastProcessed; }
    public int getLastNewPending() { return lastNewPending; }

    record DeferredEntity(int uid, class_1297 entity, float renderYaw, float renderPitch, float renderScale, int priority) { }

    @Override
    protected void onReloaded() {
        if (pending.isEmpty()) {
            lastProcessed = 0;
            lastNewPending = 0;
            return;
        }

        int processed = 0;

        // lastNewPending is the change in getWidth() across the loop; for example, 10 before and
        // 13 after gives 3.
        int pendingBefore = getWidth();

        for (DeferredEntity def : pending) {
            class_1297 entity = def.entity();

            // Skipped entities are not counted in processed, and the clear below still removes
            // them, so they are never retried.
            if (entity == null || !entity.method_5805() || entity.method_31481()) {
                continue;
            }

            Integer key = def.uid();
            EntityEntry existing = getEntryMap().get(key);

            // Only an entry already in the map receives the deferred yaw, pitch and scale; a uid
            // seen for the first time is scheduled without them.
            if (existing != null) {
                existing.setRenderYaw(def.renderYaw());
                existing.setRenderPitch(def.renderPitch());
                existing.setRenderScale(def.renderScale());
            }

            schedule(def.uid(), entity, def.priority());

            processed++;
        }

        pending.clear();

        lastProcessed = processed;
        lastNewPending = getWidth() - pendingBefore;

        // A positive delta is logged at info with totals; otherwise a debug line is written only
        // if something was processed.
        if (lastNewPending > 0) {
            LOGGER4.info("onFrameStartHook: processed {} deferred, {} new pending (total pending={}, entries={})",
                    processed, lastNewPending, getWidth(), getHeight());
        } else if (processed > 0) {
            LOGGER4.debug("onFrameStartHook: processed {} deferred, 0 new pending (entries already scheduled/ready)", processed);
        }
    }

    @Override
    protected void onCleared() {
        pending.clear();
    }

    @Override
    protected void onClosing() {
        pending.clear();
    }

    @Override
    protected void onEntryAdded(Integer key, EntityEntry entry) {
    }

    public void invalidate(class_1297 entity) {
        if (entity == null) {
            // The return keeps evict from running with a null entity in case fail does not throw.
            ASSERTIONS.fail("Entity must not be null");
            return;
        }
        evict(entity.method_5628());
    }

    public int getEntitySize() {
        return entitySize;
    }

    public Map<Integer, EntityEntry> getEntries() {
        return getEntryMap();
    }

    /**
     * Returns false for an invalid handle, a page that cannot be bound or a missing sampler;
     * otherwise it draws with a new renderer and a null rhi, and reports whether the entry is
     * ready afterwards.
     */
    public boolean renderHandle(AtlasHandle<Integer> handle) {
        if (!handle.isValid()) {
            return false;
        }
        // The cast relies on this atlas's entries being created by EntityEntry::create in the
        // Builder.
        EntityEntry entry = (EntityEntry) handle.getEntry();
        int pageIndex = entry.getPageIndex();

        if (!bindBuffer(pageIndex, RenderStates.INSTANCE)) {
            return false;
        }

        AtlasPage page = getSampler(pageIndex);
        if (page == null) {
            return false;
        }

        EntityAtlasRenderer renderer = new EntityAtlasRenderer(client);
        renderer.renderEntry(entry, page, null);
        return entry.isReady();
    }

    public static class Builder {
        private int atlasSize = DEFAULT_ATLAS_SIZE;
        private int entitySize = DEFAULT_ENTITY_SIZE;
        private int padding = DEFAULT_PADDING;
        private long ttlMs = DEFAULT_TTL_MS;
        private int maxEntries = DEFAULT_MAX_ENTRIES;
        /**
         * Defaults to GUI_START; the LinkedHashSet keeps the order in which phases were given and
         * drops repeats.
         */
        private final Set<RenderPhase> phases = new LinkedHashSet<>(Collections.singleton(RenderPhase.GUI_START));
        private class_310 client;
        private String name = "RdgEntityAtlas";

        Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withAtlasSize(int size) {
            this.atlasSize = size;
            return this;
        }

        public Builder withEntitySize(int size) {
            this.entitySize = size;
            return this;
        }

        public Builder withPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder withTtlMs(long ttlMs) {
            this.ttlMs = ttlMs;
            return this;
        }

        public Builder withMaxEntries(int max) {
            this.maxEntries = max;
            return this;
        }

        /**
         * Both phase setters replace the current set rather than add to it, so withPhases with no
         * arguments leaves the set empty.
         */
        public Builder withPhase(RenderPhase phase) {
            this.phases.clear();
            this.phases.add(Objects.requireNonNull(phase));
            return this;
        }

        public Builder withPhases(RenderPhase... phases) {
            this.phases.clear();
            Collections.addAll(this.phases, phases);
            return this;
        }

        public Builder withClient(class_310 mc) {
            this.client = mc;
            return this;
        }

        public EntityAtlas build() {
            // Without an explicit client, class_310.method_1551() supplies one.
            class_310 mc = client != null ? client : class_310.method_1551();
            // Each slot holds the entity plus padding on both sides; with the defaults that is 64
            // + 4 * 2 = 72.
            int slotSize = entitySize + padding * 2;

            // Page size is fixed, because the initial and maximum sizes are both atlasSize.
            RdgAtlasConfig config = RdgAtlasConfig.builder()
                    .initialPageSize(atlasSize)
                    .maxPageSize(atlasSize)
                    .baseSlotSize(slotSize)
                    .basePadding(padding)
                    .maxSlotPadding(maxEntries)
                    .trackUsage(true)
                    .build();

            // The delegate packs slots with a shelf best-height-fit strategy over an atlasSize
            // square, evicts through a TtlEvictionPolicy built from ttlMs, and creates entries
            // with EntityEntry::create.
            PipelineBuilder<class_1297, Integer, EntityEntry> pipeline = RenderAtlas.<class_1297, Integer, EntityEntry>builder(name)
                    .setConfig(config)
                    .setStrategy(AtlasPackers.shelfBestHeightFit(atlasSize, atlasSize, padding))
                    .setPolicy(new TtlEvictionPolicy<>(ttlMs, true))
                    .setPhaseCollection(phases)
                    .setFactory(EntityEntry::create);

            // The delegate's render callback captures this one renderer and reuses it for every
            // entry it draws, unlike renderHandle, which builds its own on each call.
            EntityAtlasRenderer renderer = new EntityAtlasRenderer(mc);
            RenderAtlas<class_1297, Integer, EntityEntry> delegate = pipeline
                    .setRenderer((entry, page, rhi) -> renderer.renderEntry(entry, page, rhi))
                    .build();

            LOGGER4.info("Created RdgEntityAtlas: {}x{} slots, {}ms sliding TTL, phases {}",
                    entitySize, entitySize, ttlMs, phases);
            return new EntityAtlas(delegate, mc, entitySize);
        }
    }
}
