/*
 * Extends AbstractNametagRenderer with a two-pass label draw and also acts as a RenderFeature. The
 * constructor registers the instance with the frame executor's pass registry, and bind later
 * schedules the flush feature with the two buffer sources inherited from the superclass. Most
 * lifecycle hooks are empty or only forward to the superclass, so the real work lies in bind,
 * renderLabel and the two pipeline builders.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

/**
 * Draws each tag through lightmap pipelines and flushes both vertex buffers from a scheduled
 * render pass. Construction registers the instance with the frame executor's pass registry.
 */
public class FallbackNametagRenderer extends AbstractNametagRenderer implements RenderFeature {

    private static final String RENDERER_ID = "feather:fallback_nametag_renderer";
    private final NametagFlushFeature flusher;

    public FallbackNametagRenderer(
            NametagsModule module,
            FrameExecutor frameExecutor,
            PriorityBufferSource primaryBuffer,
            PriorityBufferSource secondaryBuffer) {
        super(module, primaryBuffer, secondaryBuffer);
        // One flush feature per renderer, reused by every bind call.
        this.flusher = new NametagFlushFeature();
        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public String getName() {
        return RENDERER_ID;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void close() {

    }

    @Override
    public void bind(RenderQueue2 passScheduler, ResourceLoader resourceFactory) {
        // Each bind builds a new PassBuffers pair, with the normal source first and the
        // transparent source second.
        NametagFlushFeature.PassBuffers buffers = new NametagFlushFeature.PassBuffers(this.normalBufferSource,
                this.transparentBufferSource);

        // With the primary mod active, the flush runs at COMPOSITE_END with the extra value 1002.
        // Otherwise it runs at WORLD_AFTER_TRANSLUCENCY without that value.
        if(ModDetection.isPrimaryModActive()) {
            passScheduler.enqueue(RenderPhase.COMPOSITE_END, this.flusher, buffers, 1002);
        } else {
            passScheduler.enqueue(RenderPhase.WORLD_AFTER_TRANSLUCENCY, this.flusher, buffers);
        }
    }

    @Override
    public void onBeforeFrame() {

    }

    @Override
    public void onPhaseContext(RenderPhase phase, ComponentHolder2 stageContext) {

    }

    @Override
    public void onAfterFrame() {

    }

    @Override
    protected void renderLabel(IWorldMatrixStack matrixStack, class_2561 text, @NotNull NametagsModule.NametagRenderData state, float partialTicks) {
        // A non-null entity whose method_21751 is true gets one normal pass. A null entity or a
        // false result takes the two-pass branch.
        if(!(state.entity != null && state.entity.method_21751())) {
            // see-through pass first, then a normal pass without background
            boolean prevBackgroundState = state.background;
            // hasBatchColor makes applyBatchAlpha apply batchAlpha, here for the see-through
            // pass only.
            state.hasBatchColor = true;
            this.renderContents(matrixStack, text, state, partialTicks, Fonts.TextRenderMode.SEE_THROUGH);
            state.hasBatchColor = false;
            // Only the see-through pass draws with the caller's background setting.
            state.background = false;
            this.renderContents(matrixStack, text, state, partialTicks, Fonts.TextRenderMode.NORMAL);
            // Restores the caller's background flag. hasBatchColor is left false after this branch.
            state.background = prevBackgroundState;

        } else {
            // hasBatchColor stays true for this single normal pass.
            state.hasBatchColor = true;
            this.renderContents(matrixStack, text, state, partialTicks, Fonts.TextRenderMode.NORMAL);
        }

    }

    @Override
    public void setPrepared(boolean useTranslucency) {
    }

    @Override
    public void onDisplayModeChanged(Fonts.TextRenderMode mode) {
        super.onDisplayModeChanged(mode);
    }

    @Override
    public void onRenderEnd() {
        super.onRenderEnd();
    }

    @Override
    protected RenderPipeline3.Builder createNormalBuilder() {
        return LegacyRenderPipelines.getLightmapBuilder();
    }

    @Override
    protected RenderPipeline3.Builder createSeeThroughBuilder() {
        // Returns the no-depth variant of the lightmap builder that createNormalBuilder uses.
        return LegacyRenderPipelines.getLightmapNoDepthBuilder();
    }


}
