/*
 * Collects the attachments, load ops, scissor, global uniforms and producers for one raster pass
 * through setter calls. On close it checks them, declares every set attachment as an output of
 * this slot and hands a RasterRenderPassImpl to the render graph. Attachments start from the graph
 * context's current color and depth targets, so a pass that sets none still writes to them.
 * Setters can be called in any order, and a later call replaces an earlier value; the producer
 * rules are checked only at close.
 */
package net.selvotro.feather;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

/**
 * Supports up to 8 color attachments (MAX_COLOR_ATTACHMENTS) plus an optional depth attachment.
 */
public class RasterRenderPassBuilderImpl extends TargetSlot implements RasterRenderPassBuilder {

    private static final NamedPreconditions logger = Assertions.assertThat("FRasterRenderPassBuilder");

    private final RenderGraphSession renderGraph;
    private final String name;

    /**
     * Stays null unless setGlobalUniformData is called, and the pass then receives null.
     */
    @Nullable private GlobalUniformData globalUniformData;

    // Support for multiple color attachments
    @Nullable private final TextureHandle[] colorAttachments = new TextureHandle[RasterRenderPassImpl.MAX_COLOR_ATTACHMENTS];
    /**
     * Parallel to colorAttachments by index. The constructor fills every slot with an empty op and
     * setColorAttachment swaps a null op for an empty one, so no entry here is ever null.
     */
    private final OptionalVector4[] colorLoadOps = new OptionalVector4[RasterRenderPassImpl.MAX_COLOR_ATTACHMENTS];

    // Number of active color attachments (highest index + 1, or 0 if none)
    private int colorAttachmentCount = 0;

    // Optional depth attachment
    @Nullable private TextureHandle depthAttachment;
    /**
     * Stays empty until setDepthAttachment supplies an op, even when the depth target itself came
     * from the context.
     */
    private OptionalFloat depthLoadOp = OptionalFloat.empty();

    @Nullable private SceneCollectListener sceneProducer;
    @Nullable private CommandCollector commandProducer;
    @Nullable private InterleavedCollectListener interleavedProducer;

    // Scissor rect [x, y, width, height]
    private final int[] scissor = new int[4];
    /**
     * Becomes true on the first setScissor call and is never reset; while it is false the pass
     * receives null instead of the array.
     */
    private boolean scissorSet = false;

    /**
     * Create a new RasterRenderPassBuilder. The render phase is taken from the render graph
     * when the pass is closed.
     *
     * @param renderGraph The RenderGraph instance the pass is added to
     * @param consumer The resource consumer for texture access
     * @param index The slot index for this pass
     * @param name The name of the pass
     */
    public RasterRenderPassBuilderImpl(RenderGraphSession renderGraph, ResourceConsumer consumer, int index, String name) {
        super(consumer, index);
        this.renderGraph = renderGraph;
        this.name = name;

        // Load ops are filled first so that index slots never set later hold an empty op rather
        // than null.
        for (int i = 0; i < RasterRenderPassImpl.MAX_COLOR_ATTACHMENTS; i++) {
            this.colorLoadOps[i] = OptionalVector4.empty();
        }

        // Initialize attachments using the active attachments from frame context
        final TextureHandle colorAttachment = renderGraph.getContext().getColorAttachment();
        // A context color target becomes attachment 0 with count 1; without one the count stays 0
        // until setColorAttachment is called.
        if (colorAttachment != null) {
            this.colorAttachments[0] = colorAttachment;
            this.colorAttachmentCount = 1;
        }
        // Depth is taken from the context as it is and may be null.
        this.depthAttachment = renderGraph.getContext().getDepthAttachment();
    }

    @Override
    public void close() {
        // All checks come before any declareOutput or addTask call, so the graph is not touched
        // until the pass has been validated.
        if (this.sceneProducer == null && this.commandProducer == null && this.interleavedProducer == null) {
            logger.throwIllegalState("You must provide at least one producer");
        }

        if (this.sceneProducer != null && this.interleavedProducer != null) {
            logger.throwIllegalState("sceneProducer and interleavedProducer are mutually exclusive");
        }

        // Require at least one attachment
        boolean hasColor = this.colorAttachmentCount > 0 && hasColorAttachment();
        // A depth target alone is enough to satisfy this check.
        if (!hasColor && this.depthAttachment == null) {
            logger.throwIllegalState("Render pass must have at least one attachment (color or depth)");
        }

        // Declare the attachments as output resources
        for (int i = 0; i < colorAttachmentCount; i++) {
            // Empty slots below the count are skipped; for example, attachments at 0 and 2 give a
            // count of 3 and declare two outputs.
            if (colorAttachments[i] != null) {
                this.declareOutput(colorAttachments[i]);
            }
        }
        if (this.depthAttachment != null) {
            this.declareOutput(this.depthAttachment);
        }

        // The phase is read here rather than in the constructor, so it reflects the graph's phase
        // at the moment of close.
        RenderPhase currentPhase = renderGraph.getPhase();

        // The builder's own arrays are passed in, and the pass constructor repeats the attachment
        // and producer checks.
        RasterRenderPassImpl pass = new RasterRenderPassImpl(
            this.name,
            this.getSlot(),
            currentPhase,
            this.globalUniformData,
            this.colorAttachments,
            this.colorLoadOps,
            this.colorAttachmentCount,
            this.depthAttachment,
            this.depthLoadOp,
            this.sceneProducer,
            this.commandProducer,
            this.interleavedProducer,
            this.scissorSet ? this.scissor : null
        );
        this.renderGraph.addTask(pass);
    }

    @Override
    public <T> void setCustomData(T data) {
        throw new NotImplementedException();
    }

    @Override
    public void setGlobalUniformData(UniformDataBuilder builder) {
        // Only GlobalUniformData is accepted; a null builder is never an instance, so it reaches
        // getClass and throws a NullPointerException.
        if (!(builder instanceof GlobalUniformData)) {
            logger.throwIllegalArgument("Unsupported global uniform data type: {}", builder.getClass().getName());
        }

        this.globalUniformData = (GlobalUniformData) builder;
    }

    @Override
    public void setColorAttachment(int index, @Nullable TextureHandle handle, OptionalVector4 loadOp) {
        // Valid indices run from 0 to MAX_COLOR_ATTACHMENTS - 1, which is 0 to 7.
        if (index < 0 || index >= RasterRenderPassImpl.MAX_COLOR_ATTACHMENTS) {
            logger.throwIllegalArgument("Color attachment index out of range: {}", index);
        }
        // A null load op is logged and replaced by an empty one rather than rejected.
        if (loadOp == null) {
            logger.log("loadOp cannot be null");
            loadOp = OptionalVector4.empty();
        }

        // A null handle clears this slot.
        this.colorAttachments[index] = handle;
        this.colorLoadOps[index] = loadOp;

        // The count is recomputed as the highest non-null index + 1 by scanning downward; for
        // example, with slots 0 and 3 set it is 4, and clearing slot 3 drops it to 1.
        this.colorAttachmentCount = 0;
        for (int i = RasterRenderPassImpl.MAX_COLOR_ATTACHMENTS - 1; i >= 0; i--) {
            if (this.colorAttachments[i] != null) {
                this.colorAttachmentCount = i + 1;
                break;
            }
        }
    }

    @Override
    public void setDepthAttachment(@Nullable TextureHandle handle, OptionalFloat loadOp) {
        // A null load op is logged and replaced by an empty one.
        if (loadOp == null) {
            logger.log("depthLoadOp cannot be null");
            loadOp = OptionalFloat.empty();
        }
        // A null handle also removes a depth target that was taken from the context.
        this.depthAttachment = handle;
        this.depthLoadOp = loadOp;
    }

    @Override
    public void apply(CommandCollector commandProducer) {
        // Replaces any earlier command producer; it may be combined with either of the other
        // producers.
        this.commandProducer = commandProducer;
    }

    @Override
    public void setSceneProducer(SceneCollectListener sceneProducer) {
        // Exclusivity with the interleaved producer is checked only when the pass is closed.
        this.sceneProducer = sceneProducer;
    }

    @Override
    public void setInterleavedProducer(InterleavedCollectListener interleavedProducer) {
        this.interleavedProducer = interleavedProducer;
    }

    @Override
    public void setScissor(int x, int y, int width, int height) {
        // Values are stored without bounds or sign checks.
        this.scissor[0] = x;
        this.scissor[1] = y;
        this.scissor[2] = width;
        this.scissor[3] = height;
        this.scissorSet = true;
    }

    /**
     * Check if any active color attachment is set
     */
    private boolean hasColorAttachment() {
        // Scans only below colorAttachmentCount, so slots above the highest set index are never
        // consulted.
        for (int i = 0; i < colorAttachmentCount; i++) {
            if (colorAttachments[i] != null) {
                return true;
            }
        }
        return false;
    }
}
