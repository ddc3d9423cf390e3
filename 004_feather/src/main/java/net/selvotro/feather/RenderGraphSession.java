/*
 * Collects the passes and tasks of one render graph build and turns them into a
 * RenderGraphExecutor. Each pass builder receives this session, the shared PassResourceTracker and
 * a consecutive index. addTask files work under whichever phase begin last set. build hands the
 * collected phase tasks and a pass scope sized by the pass count to the executor. reset must run
 * before the session is reused, because it zeros the index and empties both the task list and the
 * tracker.
 */
package net.selvotro.feather;

/**
 * Builder for constructing a render graph. Passes are declared via {@link #addPass(String)} and
 * {@link #addComputePass(String)}, each receiving the next pass index.
 *
 * <p><b>Lifecycle:</b> {@link #reset()} → {@link #begin(RenderPhase, FrameContext)} → {@link
 * #addPass(String)} → pass.declarations → {@link #build()} → {@link #end()}.
 *
 * <p><b>Texture/buffer imports:</b> {@link #importTexture}, {@link #declareTexture}, and {@link
 * #declareBuffer} delegate to the resource pool so the resulting handles can be referenced by
 * passes.
 */
@FeatureFlag(isOptional = true)
public class RenderGraphSession implements RenderGraphView {
    private static final NamedPreconditions LOGGER =
            Assertions.assertThat("FRenderGraphBuilder");
    private final RenderBackend renderer;
    private final RenderGraphResourcePool resourcePool;
    private final FramebufferPool framebufferPool;
    /**
     * Built to span the phases from FRAME_START to FRAME_END.
     */
    private final PhaseTaskList<StagedElement> phaseTasks =
            new PhaseTaskList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);
    private final PassResourceTracker graph;
    /**
     * Index handed to the next declared pass; at build time it equals the number of passes
     * declared.
     */
    private int passIndex;
    private RenderPhase currentPhase = null;
    private FrameContext currentContext = null;

    public RenderGraphSession(
            RenderBackend renderer,
            RenderGraphResourcePool resourcePool,
            FramebufferPool framebufferPool) {
        this.renderer = renderer;
        this.resourcePool = resourcePool;
        this.framebufferPool = framebufferPool;
        this.graph = new PassResourceTracker();
    }

    /** Resets the builder state. */
    public void reset() {
        // currentPhase and currentContext are left as they are, so getPhase and getContext keep
        // answering until the next begin.
        this.passIndex = 0;
        this.phaseTasks.clear();
        this.graph.clear();
    }

    public void begin(RenderPhase currentPhase, FrameContext currentContext) {
        this.currentPhase = currentPhase;
        this.currentContext = currentContext;
    }

    public void end() {}

    public RenderGraphExecutor build() {
        // Requires begin to have been called at least once since construction; reset does not
        // clear the phase.
        LOGGER.checkArgument(this.currentPhase != null, "Not yet started building");
        return new RenderGraphExecutor(
                renderer,
                framebufferPool,
                phaseTasks,
                graph.createPassScope(this.resourcePool, passIndex));
    }

    //
    // RenderGraphView
    //

    @Override
    public RenderPhase getPhase() {
        LOGGER.checkArgument(this.currentPhase != null, "Current phase is null");

        return currentPhase;
    }

    @Override
    public PassContext getContext() {
        LOGGER.checkArgument(this.currentContext != null, "Current context is null");

        return currentContext;
    }

    @Override
    public RasterRenderPassBuilder addPass(String name) {
        // The name is recorded only while tracking is enabled, but the index is consumed either
        // way.
        if (PassResourceTracker.trackingEnabled) {
            graph.setPassName(passIndex, name);
        }

        final var rasterPassBuilder = new RasterRenderPassBuilderImpl(this, this.graph, passIndex, name);
        // Post-increment keeps indices dense from 0; addComputePass uses the same counter, so
        // raster and compute passes share one numbering.
        ++passIndex;
        return rasterPassBuilder;
    }

    @Override
    public PassBuilder addComputePass(String name) {

        if (PassResourceTracker.trackingEnabled) {
            graph.setPassName(passIndex, name);
        }

        final var computePassBuilder = new TaskPassBuilder(this, this.graph, passIndex, name);
        ++passIndex;
        return computePassBuilder;
    }

    public void addTask(StagedElement task) {
        // Filed under the phase from the latest begin, not the phase of any pass declared so far.
        phaseTasks.add(currentPhase, task);
    }

    @Override
    public TextureHandle importTexture(String name, Texture texture) {
        return resourcePool.wrapTexture(name, texture);
    }

    @Override
    public TextureHandle declareTexture(String name, RhiTextureDesc descriptor) {
        // Declared textures come from the pool's transient allocation, while importTexture wraps
        // an existing texture.
        return resourcePool.createTransient(name, descriptor);
    }

    @Override
    public TextureHandle declareBuffer(BufferDescriptor descriptor) {
        return resourcePool.createExternal(descriptor);
    }

    @Override
    public RhiTextureDesc resolve(TextureHandle handle) {
        return resourcePool.getDescriptor(handle);
    }
}
