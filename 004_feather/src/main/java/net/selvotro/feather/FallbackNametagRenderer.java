package net.selvotro.feather;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

/**
 * Draws each tag through lightmap pipelines and flushes both vertex buffers from a scheduled
 * render pass. Construction registers the instance with the frame executor's command recorder.
 */
public class FallbackNametagRenderer extends AbstractNametagRenderer implements CacheHandler {

    private static final String RENDERER_ID = "feather:fallback_nametag_renderer";
    private final NametagFlusher flusher;

    public FallbackNametagRenderer(
            NametagsModule module,
            FrameExecutor frameExecutor,
            VertexBuffer primaryBuffer,
            VertexBuffer secondaryBuffer) {
        super(module, primaryBuffer, secondaryBuffer);
        this.flusher = new NametagFlusher();
        frameExecutor.getCommandRecorder().register(this);
    }

    @Override
    public String getId() {
        return RENDERER_ID;
    }

    @Override
    public void update() {
    }

    @Override
    public void close() {

    }

    @Override
    public void bind(PassScheduler passScheduler, ResourceHandleFactory resourceFactory) {
        NametagFlusher.FlushBuffers buffers = new NametagFlusher.FlushBuffers(this.primaryBuffer,
                this.secondaryBuffer);

        // When ModDetection.isPrimaryModActive is true, the flush runs at the end of compositing
        // with 1002 passed to the scheduler. Otherwise it runs after world translucency.
        if(ModDetection.isPrimaryModActive()) {
            passScheduler.schedule(RenderPhase.COMPOSITE_END, this.flusher, buffers, 1002);
        } else {
            passScheduler.schedule(RenderPhase.WORLD_AFTER_TRANSLUCENCY, this.flusher, buffers);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext stageContext) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    protected void renderNametag(class_2561 text, @NotNull NametagsModule.NametagRenderState state, float partialTicks) {
        // Two passes run when the entity is null or method_21751 is false; otherwise one normal
        // pass runs.
        if(!(state.entity != null && state.entity.method_21751())) {
            // see-through pass first, then a normal pass without background
            boolean prevBackgroundState = state.backgroundEnabled;
            // hurtTinted makes applyAlphaIfVisible use DEFAULT_ALPHA, here for the see-through
            // pass only.
            state.hurtTinted = true;
            this.renderNametagInMode(text, state, partialTicks, ItemRenderUtil.RenderMode.SEE_THROUGH);
            state.hurtTinted = false;
            state.backgroundEnabled = false;
            this.renderNametagInMode(text, state, partialTicks, ItemRenderUtil.RenderMode.NORMAL);
            // Restores the caller's background flag. hurtTinted is left false after this branch.
            state.backgroundEnabled = prevBackgroundState;

        } else {
            // hurtTinted stays true for this single normal pass.
            state.hurtTinted = true;
            this.renderNametagInMode(text, state, partialTicks, ItemRenderUtil.RenderMode.NORMAL);
        }

    }

    @Override
    public void renderAll(boolean useTranslucency) {
    }

    @Override
    public void setRenderMode(ItemRenderUtil.RenderMode mode) {
        super.setRenderMode(mode);
    }

    @Override
    public void prepareBuffers() {
        super.prepareBuffers();
    }

    @Override
    protected RenderPipeline3.Builder createPipelineBuilder() {
        return LegacyRenderPipelines.getLightmapBuilder();
    }

    @Override
    protected RenderPipeline3.Builder createNoDepthPipelineBuilder() {
        return LegacyRenderPipelines.getLightmapNoDepthBuilder();
    }


}
