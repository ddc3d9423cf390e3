/*
 * Collects 2D placements into batches grouped by render phase and by a long layer key, and renders
 * them when the base executor processes each phase. Each phase owns one LayerGroup whose map holds
 * one RenderBatch per key, and every submission passes checkSubmittable first. When a batch is
 * submitted, its textElements, rectElements and itemElements lists go to shapeLayers, itemLayers
 * and textLayers respectively. Its deferred elements, sorted if enabled, are then dispatched one
 * at a time by type. reset empties every batch and resets itemLayers and shapeLayers.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Singleton
public final class HudLayerRenderer extends AbstractBatchPacket<HudLayerRenderer.LayerGroup> implements LocalService {
    /**
     * Keeps the low 48 bits of a batch key. OR-ing in LAYER_FLAGS (bits 56 and 48) forms the id
     * given to each renderer; for example, key 17 becomes 0x0101000000000011.
     */
    private static final long KEY_MASK = 0x0000FFFFFFFFFFFFL;
    private static final long TYPE_FLAG = 0x0100000000000000L;
    private static final long LAYER_FLAGS = 0x0101000000000000L;

    private final PlacedElementRenderer itemLayers;
    private final CircleRenderer3 textLayers;
    private final PlacementTextRenderer shapeLayers;
    private final PlacementSorter sortQueue = new PlacementSorter();

    @Inject
    HudLayerRenderer(RenderGraphExecutor executor, Provider<CoreModule> provider, LayoutManager lightMap) {
        super(executor, RenderPhase.worldAndUiPhases());

        this.shapeLayers = new PlacementTextRenderer();
        this.textLayers = new CircleRenderer3(lightMap);
        this.itemLayers = new PlacedElementRenderer(provider, lightMap);

        // Every phase gets a group up front, so later slots.get calls for these phases return a
        // group without a null check.
        for (RenderPhase phase: this.slots.getPhases()) {
            this.slots.set(phase, new LayerGroup());
        }
    }

    @Override
    protected boolean hasPending(RenderPhase phase) {
        // Batches are cleared but not removed by reset, so once a phase has been used its group
        // keeps reporting pending work.
        return super.hasPending(phase) || !this.slots.get(phase).layers.values().isEmpty();
    }

    /**
     * Only layers 17 and 18 are accepted; any other value throws. If the executor's last phase is
     * already at or past the chosen phase, the placement goes to GUI_END instead. For example,
     * layer 17 with no screen open resolves to GUI_END directly.
     */
    public void submitForLayer(long layer, Placement2 placement) {
        final RenderPhase last = this.executor.getLastPhase();
        RenderPhase targetPhase;

        if (layer == 17L) {
            targetPhase = resolveUiPhase();
        } else if (layer == 18L) {
            targetPhase = resolveLegacyPhase();
        } else {
            throw new UnsupportedOperationException();
        }

        if (last.greaterOrEqualThan(targetPhase)) {
            targetPhase = RenderPhase.GUI_END;
        }

        submitToPhase(targetPhase, layer, placement);
    }

    public void addLayer(RenderPhase phase, RenderBatch batch) {
        checkSubmittable(phase);
        // Stores the batch under its own timestamp, replacing any batch already held at that key.
        this.slots.get(phase).layers.put(batch.timestamp, batch);
    }

    public void submit(RenderPhase phase, Placement2 placement) {
        // Uses layer key 16, which is separate from the 17 and 18 keys used by submitForLayer.
        submitToPhase(phase, 16L, placement);
    }

    public void submitToPhase(RenderPhase phase, long layer, Placement2 placement) {
        checkSubmittable(phase);
        // The first placement for a key creates its batch from the key; later placements append to
        // the same batch.
        final RenderBatch batch = this.slots.get(phase).layers.computeIfAbsent(layer, RenderBatch::new);
        batch.add(placement);
    }

    private RenderPhase resolveUiPhase() {
        class_437 current = class_310.method_1551().field_1755;

        if (current instanceof InjectedScreen) return RenderPhase.GUI_BEFORE_POST_BLUR;
        if (current == null) return RenderPhase.GUI_END;

        return RenderPhase.GUI_START;
    }

    @Deprecated
    private RenderPhase resolveLegacyPhase() {
        class_437 current = class_310.method_1551().field_1755;
        if (current instanceof InjectedScreen) return RenderPhase.GUI_BEFORE_POST_BLUR;
        return RenderPhase.GUI_BEFORE_PRE_BLUR;
    }

    @Override
    protected void submitBatch(PassContext context, ItemSubmitter submitter, LayerGroup group) {
        // Long2ObjectArrayMap keeps entries in an array in the order they were first added, so
        // layers render in that order, not sorted by key. Each batch draws its grouped lists
        // before its deferred list.
        for (RenderBatch batch: group.layers.values()) {
            renderGroup(batch, submitter);
            renderQueue(batch, submitter);
        }
    }

    private void renderGroup(RenderBatch batch, ItemSubmitter submitter) {
        this.shapeLayers.update(batch.textElements, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
        this.itemLayers.update(batch.rectElements, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
        this.textLayers.update(batch.itemElements, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
    }

    private void renderQueue(RenderBatch batch, ItemSubmitter submitter) {
        if (batch.deferredElements.isEmpty()) return;

        // Deferred elements are sorted in place only when batch.enabled is set; otherwise they
        // render in insertion order.
        if (batch.enabled) this.sortQueue.sort(batch.deferredElements);
        for (Placement2 entry: batch.deferredElements) {
            switch (entry) {
                case PlacedElement itemEntry -> itemLayers.renderElement(itemEntry, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
                case ColoredPosition textEntry -> textLayers.renderCircle(textEntry, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
                case Placement shapeEntry -> shapeLayers.update(shapeEntry, LAYER_FLAGS | (batch.timestamp & KEY_MASK), 0, submitter);
                // A null or unmatched entry throws and stops the rest of this batch.
                case null, default -> throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public void reset() {
        // The base reset runs first. Batches are then cleared but kept in their maps for reuse.
        super.reset();

        for (RenderPhase phase: this.slots.getPhases()) {
            for (RenderBatch layer: this.slots.get(phase).layers.values()) {
                layer.clear();
            }
        }
        this.itemLayers.reset();
        this.shapeLayers.reset();
    }

    public static class LayerGroup implements BatchEntry {
        public final Long2ObjectMap<RenderBatch> layers = new Long2ObjectArrayMap<>();
    }
}
