/*
 * Draws nametag text as one or two labels and defers flushing the buffered draws to a later world
 * pass. For a state with no entity, or one where method_21751 is false, renderText draws a
 * see-through label and then a normal label without background; otherwise it draws one normal
 * label. setHidden(true) submits an item to the WORLD_AFTER_TRANSLUCENCY FramebufferRenderPass
 * that flushes the see-through consumers and then the normal ones, whose pipelines come from the
 * two create methods.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

public class OptimizedNametagRenderer extends NametagRenderer2 {

    private final RenderGraphExecutor renderGraph;

    public OptimizedNametagRenderer(NametagModule module, RenderGraphExecutor renderGraph, RenderBuffers queueA, RenderBuffers queueB) {
        super(
                module,
                queueA,
                queueB
        );
        this.renderGraph = renderGraph;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void renderText(class_2561 text, @NotNull NametagModule.NametagState state, float y) {
        TextRenderHelper.TextDisplayMode mode;

        // The see-through pass keeps the stored background and sets transparent so colors fade;
        // the normal pass draws the text again without background. background is restored
        // afterwards, but transparent is left false.
        if ((state.entity == null || !state.entity.method_21751())) {
            boolean bg = state.background;
            state.transparent = true;
            mode = TextRenderHelper.TextDisplayMode.SEE_THROUGH;
            renderLabel(text, state, y, mode);
            state.transparent = false;
            state.background = false;
            mode = TextRenderHelper.TextDisplayMode.NORMAL;
            renderLabel(text, state, y, mode);
            state.background = bg;
        } else {
            // transparent is set and stays true after this single pass.
            state.transparent = true;
            mode = TextRenderHelper.TextDisplayMode.NORMAL;
            renderLabel(text, state, y, mode);
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        // setHidden(false) does nothing; each true call submits one more flush item.
        if (!hidden)
        {
            return;
        }
        var mgr = renderGraph.getPassIndex();
        FramebufferRenderPass pass = mgr.findPass(RenderPhase.WORLD_AFTER_TRANSLUCENCY, FramebufferRenderPass.class);

        pass.submit(new RenderItem()
        {
            @Override
            public long getSortKey()
            {
                return 0;
            }

            @Override
            public double getDepth()
            {
                return 0;
            }

            @Override
            public void render(PassContext context)
            {
                OptimizedNametagRenderer.this.seeThroughConsumers.flush();
                OptimizedNametagRenderer.this.normalConsumers.flush();
            }
        });
    }

    @Override
    public void onRenderModeChanged(TextRenderHelper.TextDisplayMode renderModeIn)
    {
        super.onRenderModeChanged(renderModeIn);
    }

    @Override
    public void afterRender()
    {
        super.afterRender();
    }

    @Override
    protected RenderPipeline3.Builder createNormalProvider()
    {
        return PipelinePresets.getPipelineThree();
    }

    @Override
    protected RenderPipeline3.Builder createSeeThroughProvider()
    {
        return PipelinePresets.getPipelineThreeNoDepth();
    }
}
