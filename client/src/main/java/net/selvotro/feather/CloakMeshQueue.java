package net.selvotro.feather;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Batches cloak meshes per render phase. It also hands out pooled render batches from two pools
 * that share one frame-scoped counter.
 */
@Singleton
public final class CloakMeshQueue extends ListBatcher<CloakMeshQueue.CloakSubmission> implements LocalService {

    private final List<PositionUvNormalVertexBuffer> smallBuffers = new ArrayList<>();
    private final List<PositionUvNormalVertexBuffer> largeBuffers = new ArrayList<>();
    /**
     * Index buffers are built lazily on first use, then reused by every batch created for that
     * pool.
     */
    private final LazyValue<ShortBuffer> smallIndices = LazyValue.of(() -> RealisticCloakRenderer.buildIndexBuffer(CloakRenderLayer.ATLAS_WIDTH));
    private final LazyValue<ShortBuffer> largeIndices = LazyValue.of(ItemLightRenderer::createIndexBuffer);

    private int nextIndex = 0;

    @Inject
    private CloakMeshQueue(RenderGraphExecutor renderGraph) {
        super(renderGraph, RenderPhase.worldAndUiPhases());
    }

    public void submit(CloakSubmission mesh) {
        this.enqueue(mesh, mesh.getPhase());
    }

    /**
     * Each large batch is created with 24 indices per instance. The index buffer comes from
     * ItemLightRenderer.
     */
    public PositionUvNormalVertexBuffer getLargeBuffer() {
        return takeBuffer(largeBuffers, this.largeIndices.get(), 24);
    }

    /**
     * Each small batch is sized by CloakRenderLayer.UV_OFFSET_END indices per instance.
     */
    public PositionUvNormalVertexBuffer getSmallBuffer() {
        return takeBuffer(smallBuffers, this.smallIndices.get(), CloakRenderLayer.UV_OFFSET_END);
    }

    // Both pools share the same counter, which is reset every frame
    private PositionUvNormalVertexBuffer takeBuffer(List<PositionUvNormalVertexBuffer> buffers, ShortBuffer indexBuffer, int indicesPerInstance) {
        // Reuse an existing batch while the shared counter is still inside this pool. Otherwise
        // the pool grows by one.
        if (nextIndex < buffers.size()) {
            PositionUvNormalVertexBuffer buffer = buffers.get(nextIndex);
            nextIndex += 1;
            return buffer;
        }

        buffers.add(new PositionUvNormalVertexBuffer(indicesPerInstance, indexBuffer));
        PositionUvNormalVertexBuffer buffer = buffers.get(nextIndex);
        nextIndex += 1;
        return buffer;
    }

    @Override
    protected void submitBatch(PassContext context, ItemSubmitter renderQueue, List<CloakSubmission> data) {
        for (CloakSubmission mesh : data) {
            renderQueue.submit(new BaseDrawCommand(mesh.pipeline, mesh.shaderData, mesh.mesh));
        }
    }

    @Override
    public void reset() {
        // The counter is cleared after the base reset, so pooled batches are handed out from index
        // 0 again next frame.
        super.reset();
        nextIndex = 0;
    }


    @Override
    protected boolean supportsImmediate(CloakSubmission data) {
        RenderPhase lastPhase = executor.getLastPhase();
        boolean requiresImmediate = !lastPhase.withinWorld();
        Assert.assertThat(
                !requiresImmediate || data.getPhase().withinWorld(),
                "CloakMeshBatcher",
                (Object) "You cannot submit a cloak mesh outside of the world phase: {}, last phase: {}",
                (Object) data.getPhase(),
                (Object) executor.getLastPhase());
        return requiresImmediate;
    }

    public static class CloakSubmission extends PhasedSubmission {

        protected final RenderPipeline3 pipeline;
        protected final ShaderProgramData shaderData;
        protected final MeshBuffer mesh;

        public CloakSubmission(RenderPhase phase, MeshBuffer mesh, RenderPipeline3 pipeline, ShaderProgramData shaderData) {
            super(phase);
            this.mesh = mesh;
            this.pipeline = pipeline;
            this.shaderData = shaderData;
        }
    }
}
