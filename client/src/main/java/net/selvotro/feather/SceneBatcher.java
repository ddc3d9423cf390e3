/*
 * Collects the geometry for a render pass and draws it in computeZ order through renderers chosen
 * by type. submit() passes scene data to the GUI or preview-player renderer, which call back into
 * submitGeometry(); that flattens nested GeometryGroups into pendingGeometry. renderWithOrderKey()
 * then either sorts the items and draws them one at a time, or, when ToggleState is on, batches
 * them through GeometryBatchMerger, reusing a cached order per key, and in both cases it finally
 * flushes the GeoCube batch. render() does not empty pendingGeometry; reset() or clearGeometry()
 * does. When RenderGraphStats is enabled, each item's stats index is kept so its draw can be
 * tagged.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.selvotro.geckolib.geckolib.renderer.GeoCubeGeometry;

import org.jetbrains.annotations.Nullable;

/**
 * Collects scene data and geometry and renders it through the matching
 * specialized batchers in draw order.
 */
public class SceneBatcher implements ISceneCollector {
    private static final FeatherAssert LOG = Assertions.forName("FSceneCollector");

    /** Max MergedGeometryGroup nesting depth. Guards collectGeometry() recursion
     *  against cyclic group chains (G1 ⊃ G2 ⊃ … ⊃ G1) that would otherwise loop
     *  forever. */
    private static final int MAX_GROUP_DEPTH = 16;

    /**
     * Each renderer is fetched from GuiceServices once per SceneBatcher; drawGeometry picks among
     * them by geometry type.
     */
    private final GuiBatchRenderer guiBatcher;
    private final CapeRenderer realisticCloakBatcher;
    private final CapeLayer normalCloakBatcher;
    private final ElytraCloakRenderer elytraCloakBatcher;
    private final GeoCubeBatchRenderer geoBatcher;
    private final MeshCosmeticRenderer meshCosmeticBatcher;
    private final CosmeticLayerRenderer previewPlayerBatcher;
    private final QuadBatcher quadBatcher;
    private final HitboxRenderer hitboxBatcher;
    private final DeferredVertexBatcher deferredVertexBatcher;
    private final GeometryBatchMerger batchedDrawer;

    public SceneBatcher() {
        this.guiBatcher = GuiceServices.getInstance(GuiBatchRenderer.class);
        this.realisticCloakBatcher = GuiceServices.getInstance(CapeRenderer.class);
        this.normalCloakBatcher = GuiceServices.getInstance(CapeLayer.class);
        this.elytraCloakBatcher = GuiceServices.getInstance(ElytraCloakRenderer.class);
        this.geoBatcher = GuiceServices.getInstance(GeoCubeBatchRenderer.class);
        this.meshCosmeticBatcher = GuiceServices.getInstance(MeshCosmeticRenderer.class);
        this.previewPlayerBatcher = GuiceServices.getInstance(CosmeticLayerRenderer.class);
        this.quadBatcher = GuiceServices.getInstance(QuadBatcher.class);
        this.hitboxBatcher = GuiceServices.getInstance(HitboxRenderer.class);
        this.deferredVertexBatcher = GuiceServices.getInstance(DeferredVertexBatcher.class);
        // The merger writes into the text, geometry, rect and item batches the GUI renderer owns,
        // plus the hitbox and deferred-vertex batchers and the GUI buffer pool, so batched and
        // per-item draws go into the same batchers.
        this.batchedDrawer = new GeometryBatchMerger(
            guiBatcher.getTextBatch().getQuadBatcher(),
            guiBatcher.getTextBatch().getMeshBatcher(),
            guiBatcher.getTextBatch().getCustomBatcher(),
            guiBatcher.getGeometryBatch(),
            guiBatcher.getRectBatch(),
            guiBatcher.getItemBatch(),
            hitboxBatcher,
            deferredVertexBatcher,
            guiBatcher.getBufferPool()
        );
    }

    // Geometry sorting state
    private final List<IGeometryData> pendingGeometry = new ArrayList<>();
    /**
     * Keyed by identity, so two distinct but equal items keep separate stats indices; entries are
     * added only while stats are enabled.
     */
    private final Map<IGeometryData, Integer> geometryIndices = new IdentityHashMap<>();
    private final GeometryRadixSorter geometrySorter = new GeometryRadixSorter();
    private final GeometryBatcher batchBuilder = new GeometryBatcher();
    private final GeometryCache orderCache = new GeometryCache();
    /**
     * Receives the cached draw order on a cache hit and is cleared after every cached render.
     */
    private final List<IGeometryData> orderedBuffer = new ArrayList<>();

    /**
     * Hands scene data to the batcher that collects its geometry.
     */
    @Override
    public void submit(ISceneData data) {
        // The scene data is registered as current so that geometry recorded while its renderer
        // runs is attributed to it; the finally block clears it even if the renderer throws.
        if (RenderGraphStats.isEnabled()) {
            String type = data.getClass().getSimpleName();
            String details = describeSceneData(data);
            int sceneDataIndex = RenderGraphStats.addSceneData(type, details);
            RenderGraphStats.setCurrentSceneData(sceneDataIndex);
        }

        try {
            // Only OffsetTransform and PlayerPreview scene data are handled; anything else is
            // reported through LOG.fail and collects no geometry.
            if (data instanceof OffsetTransform) {
                this.guiBatcher.collect((OffsetTransform) data, this);
            } else if (data instanceof PlayerPreview) {
                this.previewPlayerBatcher.render((PlayerPreview) data, this);
            } else {
                LOG.fail("Unsupported scene data: {}", data);
            }
        } finally {
            if (RenderGraphStats.isEnabled()) {
                RenderGraphStats.clearCurrentSceneData();
            }
        }
    }

    /**
     * Offsets are formatted with no decimals, so 12.4, 30.6 and z 0.5 give "12,31 z=0.50"; other
     * types return null.
     */
    private String describeSceneData(ISceneData data) {
        if (data instanceof OffsetTransform guiData) {
            return String.format("%.0f,%.0f z=%.2f",
                guiData.offsetX,
                guiData.offsetY,
                guiData.offsetZ);
        } else if (data instanceof PlayerPreview) {
            return "preview player";
        }
        return null;
    }

    /**
     * Collects extracted geometry for rendering.
     */
    @Override
    public void submitGeometry(IGeometryData data) {
        collectGeometry(data, 0);
    }

    /**
     * The top-level call has depth 0 and each nested group adds 1, so groups at depths 0 to 15 are
     * expanded. A group reached at depth 16 is dropped along with everything inside it.
     */
    private void collectGeometry(IGeometryData data, int groupDepth) {
        if (data instanceof GeometryGroup) {
            if (groupDepth >= MAX_GROUP_DEPTH) {
                // A cyclic group (G1 ⊃ G2 ⊃ … ⊃ G1) would otherwise recurse forever.
                LOG.fail("MergedGeometryGroup nesting exceeds {}: cyclic group?", MAX_GROUP_DEPTH);
                return;
            }
            for (IGeometryData item : ((GeometryGroup) data).getItems()) {
                collectGeometry(item, groupDepth + 1);
            }
            return;
        }

        // Plain items are appended in submission order; submitting the same object twice queues it
        // twice.
        this.pendingGeometry.add(data);
        if (RenderGraphStats.isEnabled()) {
            String type = data.getClass().getSimpleName();
            String details = describeGeometry(data);
            // Z is computed here only for the stats record; sorting calls computeZ again at render
            // time.
            float sortZ = computeZ(data);
            RenderGraphStats.recordGeometryDetailed(type, details, null, sortZ);
            int geometryIndex = RenderGraphStats.getLastGeometryIndex();
            this.geometryIndices.put(data, geometryIndex);
        }
    }

    /**
     * Renders all collected geometry with proper draw order.
     * Without order key, uses fresh sort+batch each time.
     */
    public void render(RenderBackend cmdList) {
        renderWithOrderKey(cmdList, null);
    }

    /**
     * Renders all collected geometry with the given order key.
     */
    public void renderWithOrderKey(RenderBackend cmdList, @Nullable String orderKey) {
        // Elapsed time is measured only when a FrameTiming2 is active; startNanos stays 0
        // otherwise.
        FrameTiming2 timing = FrameTiming2.current();
        long startNanos = timing != null ? System.nanoTime() : 0;
        boolean debugEnabled = RenderGraphStats.isEnabled();

        // forceClear is set when the Vulkan mod is loaded, and then an empty list skips drawing
        // entirely; otherwise the draw path runs even with nothing queued.
        if (!forceClear || !pendingGeometry.isEmpty()) {
            if (ToggleState.isEnabled()) {
                renderCached(cmdList, orderKey, debugEnabled);
            } else {
                renderUnordered(cmdList, debugEnabled);
            }
        }

        // This runs even when drawing was skipped, because GeoCubeGeometry items are only queued
        // by drawGeometry and are drawn here.
        geoBatcher.flush(cmdList);

        if (debugEnabled) {
            CommandDebugRegistry.clearGeometryContext();
            RenderGraphStats.clearCurrentPass();
        }

        if (timing != null) {
            timing.addNanos(System.nanoTime() - startNanos);
        }
    }

    /**
     * Sorts pendingGeometry in place and draws each item separately; the stats record the item
     * count as batches and draw calls, with 0 full barriers.
     */
    private void renderUnordered(RenderBackend cmdList, boolean debugEnabled) {
        geometrySorter.sortByDistance(pendingGeometry, this::computeZ);
        for (IGeometryData geometry : pendingGeometry) {
            drawGeometry(geometry, cmdList, debugEnabled);
        }
        int sceneGeos = pendingGeometry.size();
        RenderPassStats.recordDraw(sceneGeos, sceneGeos, 0, sceneGeos);
    }

    /**
     * The order cache is consulted only when an order key is given and TextureCache2 is enabled.
     * On a matched snapshot, the stored order fills orderedBuffer and the stored batch counts are
     * reused. On a miss, the list is sorted and batched afresh, and if a snapshot object was
     * returned it stores the sorted indices (null for zero or one item) and the batch result under
     * that key.
     */
    private void renderCached(RenderBackend cmdList, @Nullable String orderKey, boolean debugEnabled) {
        GeometryZFunction zFunc = this::computeZ;
        java.util.function.Consumer<IGeometryData> fallback = geometry ->
            drawGeometry(geometry, cmdList, debugEnabled);

        int sceneGeos = pendingGeometry.size();
        GeometryCache.Snapshot cached = (orderKey != null && TextureCache2.isEnabled())
            ? orderCache.resolve(orderKey, pendingGeometry, zFunc)
            : null;

        List<IGeometryData> ordered;
        int batchCount;
        int fullBarrierCount;

        if (cached != null && cached.isMatched()) {
            cached.fillSorted(pendingGeometry, orderedBuffer);
            ordered = orderedBuffer;
            batchCount = cached.getSortKeyA();
            fullBarrierCount = cached.getSortKeyB();
        } else {
            geometrySorter.sortByDistance(pendingGeometry, zFunc);
            ordered = batchBuilder.batch(pendingGeometry);
            batchCount = batchBuilder.getBatchCount();
            fullBarrierCount = batchBuilder.getUnboundedCount();
            if (cached != null) {
                cached.store(orderCache,
                    sceneGeos > 1 ? geometrySorter.getSortedIndices() : null,
                    batchBuilder);
            }
        }

        // Items that the merger hands to the fallback are drawn one by one through drawGeometry.
        int drawCalls = batchedDrawer.drawGeometries(ordered, cmdList, fallback);
        RenderPassStats.recordDraw(sceneGeos, batchCount, fullBarrierCount, drawCalls);
        // Clearing here empties the batch builder and buffer for the next pass; pendingGeometry
        // itself is left intact.
        batchBuilder.clear();
        orderedBuffer.clear();
    }

    /**
     * The first matching instanceof wins, so an object of more than one of these types goes to the
     * earliest branch; recordDebugBatch and computeZ check in the same order.
     */
    private void drawGeometry(IGeometryData geometry, RenderBackend cmdList, boolean debugEnabled) {
        if (debugEnabled) {
            String geometryType = geometry.getClass().getSimpleName();
            String geometryDetails = describeGeometry(geometry);
            recordDebugBatch(geometry, geometryType, geometryDetails);
            Integer geometryIndex = this.geometryIndices.get(geometry);
            // This tags the draw with the stats index saved when the item was collected; items
            // collected while stats were off have no entry and are not tagged.
            if (geometryIndex != null) {
                RenderGraphStats.setCurrentPass(geometryIndex);
            }
        }

        if (geometry instanceof OffsetTransform) {
            this.guiBatcher.draw((OffsetTransform) geometry, cmdList);
        } else if (geometry instanceof CosmeticGeometry2) {
            this.realisticCloakBatcher.render((CosmeticGeometry2) geometry, cmdList);
        } else if (geometry instanceof PlayerGeometryData) {
            this.normalCloakBatcher.render((PlayerGeometryData) geometry, cmdList);
        } else if (geometry instanceof PlayerGeometry) {
            this.elytraCloakBatcher.render((PlayerGeometry) geometry, cmdList);
        } else if (geometry instanceof CosmeticGeometry) {
            this.meshCosmeticBatcher.render((CosmeticGeometry) geometry, cmdList);
        } else if (geometry instanceof GeoCubeGeometry) {
            // Collect GeoCubeGeometry for batched rendering
            this.geoBatcher.addCube((GeoCubeGeometry) geometry);
        } else if (geometry instanceof PlayerPreview) {
            this.previewPlayerBatcher.renderTo((PlayerPreview) geometry, cmdList);
        } else if (geometry instanceof QuadGeometry) {
            this.quadBatcher.draw((QuadGeometry) geometry, cmdList);
        } else if (geometry instanceof HitboxGeometry) {
            this.hitboxBatcher.drawGeometry((HitboxGeometry) geometry, cmdList);
        } else if (geometry instanceof DeferredGeometry) {
            this.deferredVertexBatcher.appendGeometry((DeferredGeometry) geometry, cmdList);
        } else {
            LOG.fail("Unsupported geometry: {}", geometry);
        }
    }

    private void recordDebugBatch(IGeometryData geometry, String type, String details) {
        if (geometry instanceof OffsetTransform) {
            CommandDebugRegistry.setGeometryContext(type, details, "GuiBatcher");
        } else if (geometry instanceof CosmeticGeometry2) {
            CommandDebugRegistry.setGeometryContext(type, details, "RealisticCloakBatcher");
        } else if (geometry instanceof PlayerGeometryData) {
            CommandDebugRegistry.setGeometryContext(type, details, "NormalCloakBatcher");
        } else if (geometry instanceof PlayerGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "ElytraCloakBatcher");
        } else if (geometry instanceof CosmeticGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "MeshCosmeticBatcher");
        } else if (geometry instanceof GeoCubeGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "GeoBatcher");
        } else if (geometry instanceof PlayerPreview) {
            CommandDebugRegistry.setGeometryContext(type, details, "PreviewPlayerBatcher");
        } else if (geometry instanceof QuadGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "QuadBatcher");
        } else if (geometry instanceof HitboxGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "HitboxBatcher");
        } else if (geometry instanceof DeferredGeometry) {
            CommandDebugRegistry.setGeometryContext(type, details, "DeferredVertexBatcher");
        }
    }

    /**
     * A quad with corner depths 1, 2, 3 and 4 is described as "z=2.50"; unlisted types give null.
     */
    private String describeGeometry(IGeometryData geometry) {
        if (geometry instanceof OffsetTransform guiData) {
            return String.format("%.0f,%.0f z=%.2f",
                guiData.offsetX,
                guiData.offsetY,
                guiData.offsetZ);
        } else if (geometry instanceof QuadGeometry quad) {
            return String.format("z=%.2f", (quad.z0 + quad.z1 + quad.z2 + quad.z3) / 4f);
        } else if (geometry instanceof DeferredGeometry deferred) {
            return String.format("z=%.2f", deferred.getSortDepth());
        }
        return null;
    }

    /**
     * GUI items use their transformed z, quads the mean of their four corner depths, and deferred
     * items their sort depth. Pose-based types use m32 of the pose matrix, its z translation.
     * Unknown types are reported and sort as 0.
     */
    private float computeZ(IGeometryData data) {
        if (data instanceof OffsetTransform guiGeometry) {
            return guiGeometry.computeTransformed();
        } else if (data instanceof QuadGeometry quadGeometry) {
            return (quadGeometry.z0
                    + quadGeometry.z1
                    + quadGeometry.z2
                    + quadGeometry.z3)
                    / 4;
        } else if (data instanceof CosmeticGeometry2 geometry) {
            return geometry.getPose().pose().m32();
        } else if (data instanceof PlayerGeometryData geometry1) {
            return geometry1.getPose().pose().m32();
        } else if (data instanceof PlayerGeometry geometry2) {
            return geometry2.getPose().pose().m32();
        } else if (data instanceof CosmeticGeometry geometry3) {
            return geometry3.getPose().pose().m32();
        } else if (data instanceof GeoCubeGeometry geometry4) {
            return geometry4.getPose().pose().m32();
        } else if (data instanceof PlayerPreview previewPlayerData) {
            return previewPlayerData.getPose().pose().m32();
        } else if (data instanceof HitboxGeometry hitboxGeometry) {
            return hitboxGeometry.getPose().pose().m32();
        } else if (data instanceof DeferredGeometry deferred) {
            return deferred.getSortDepth();
        }
        LOG.fail("Unknown geometry type: {}", data);
        return 0;
    }

    /**
     * Clears all collected geometry and the batchers' state.
     */
    public void reset() {
        // The order cache is kept, so order keys still match on later frames.
        this.pendingGeometry.clear();
        clearIndices();
        this.guiBatcher.clear();
        this.realisticCloakBatcher.clear();
        this.normalCloakBatcher.clear();
        this.elytraCloakBatcher.clear();
        this.geoBatcher.clear();
        this.meshCosmeticBatcher.clear();
        this.quadBatcher.clear();
        this.hitboxBatcher.clear();
        this.deferredVertexBatcher.clear();
    }

    /** Clears geometry data only (not order cache). */
    public void clearGeometry() {
        this.pendingGeometry.clear();
        clearIndices();
    }

    /**
     * Read once when the class loads, so it does not change if mods change at runtime.
     */
    private static final boolean forceClear = net.selvotro.feather.VulkanModDetector.isVulkanModLoaded();
    private void clearIndices() {
        // Under forceClear an empty map is left alone; the map ends up empty either way.
        if (!forceClear || !geometryIndices.isEmpty()) {
            geometryIndices.clear();
        }
    }

    /** Returns number of pending geometry items. */
    public int geometryCount() {
        return pendingGeometry.size();
    }
}
