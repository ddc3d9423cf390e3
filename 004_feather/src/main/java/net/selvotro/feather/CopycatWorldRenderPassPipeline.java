/*
 * Adds one raster pass to a render graph on each render call, drawing a shared scene producer into
 * a caller-supplied color and depth attachment. The Data record carries the two texture handles,
 * whether to clear them, and an optional callback that is told whether the pass recorded any
 * commands.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class CopycatWorldRenderPassPipeline extends RenderPass<CopycatWorldRenderPassPipeline.Data> {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("CopycatWorldRenderPassPipeline");

    /**
     * One collector instance is the scene producer for every pass this object adds.
     */
    private final Renderable passCommand = new RenderableCollector();


    @Override
    public void render(RenderGraphView frameGraphBuilder, CopycatWorldRenderPassPipeline.Data data) {
        // Both handles are required; if either is missing, the call is logged and no pass is
        // added.
        if (data.colorAttachment == null || data.depthAttachment == null) {
            LOGGER.log("required texture handles are null");
            return;
        }

        try (RasterRenderPassBuilder renderPass = frameGraphBuilder.addPass("World Pass (Copycat)")) {
            // With shouldClear, color clears to transparent black and depth to one; otherwise both
            // clear values are empty.
            OptionalVector4 clearColor = data.shouldClear ? OptionalVector4.of(0F, 0F, 0F, 0F) : OptionalVector4.empty();
            OptionalFloat clearDepth = data.shouldClear ? OptionalFloat.one() : OptionalFloat.empty();

            renderPass.setColorAttachment(0, data.colorAttachment, clearColor);
            renderPass.setDepthAttachment(data.depthAttachment, clearDepth);
            renderPass.setSceneProducer(passCommand);

            if (data.onCommandCountKnown != null) {
                renderPass.setInterleavedProducer(RenderPassEntry -> data.onCommandCountKnown.accept(RenderPassEntry.getCommandCount() > 0));
            }
        }
    }

    @lombok.Data
    @lombok.RequiredArgsConstructor
    public static final class Data {
        final TextureHandle colorAttachment;
        final TextureHandle depthAttachment;
        final boolean shouldClear;
        @Nullable final Consumer<Boolean> onCommandCountKnown;
    }
}
