package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Raster (3D rendering) pass configuration.
 * <p>
 * Defines which resources a raster pass uses (color/depth attachments) and which
 * producers build the draw commands for that pass.
 */
public class RasterRenderPass implements BaseMarker {

    private static final FeatherAssert LOG = Assertions.forName("FRasterRenderPass");
    private final String name;
    private final int index;
    private final RenderPhase phase;

    @Nullable
    private final GlobalUniformData globalUniformData;

    /**
     * Color attachment textures (MRT support).
     */
    @Nullable
    private final TextureHandle[] colorAttachments;

    /**
     * Load operations for each color attachment.
     * Array length should match colorAttachmentCount.
     */
    private final ColorLoadOp[] colorLoadOps;

    /**
     * Number of color attachments.
     * Can be 0 for depth-only passes.
     */
    private final int colorAttachmentCount;

    /**
     * Depth-stencil buffer texture.
     */
    @Nullable
    private final TextureHandle depthAttachment;

    /**
     * Load operation for depth-stencil buffer.
     */
    private final DepthLoadOp depthLoadOp;

    /**
     * Scene producer.
     */
    @Nullable
    private final SceneCollectHook sceneProducer;

    /**
     * Command producer.
     */
    @Nullable
    private final CommandCollectListener commandProducer;

    /**
     * Interleaved producer.
     * Mutually exclusive with {@link #sceneProducer}.
     */
    @Nullable
    private final InterleavedCollectListener interleavedProducer;

    /**
     * Optional scissor rectangle of exactly 4 elements: [x, y, width, height].
     * Null if no scissor is set.
     */
    private final int @Nullable [] scissor;

    /**
     * Create a raster (3D rendering) pass configuration.
     *
     * @param name                The pass name (used for debugging).
     * @param index               The pass index for debugging.
     * @param phase               The pass phase.
     * @param globalUniformData   Global uniform data for this pass.
     * @param colorAttachments       Color attachment textures (MRT support). Null slots mean not used.
     * @param colorLoadOps        Load operations for each color attachment.
     * @param colorAttachmentCount Number of color attachments (0 for depth-only passes).
     * @param depthAttachment     Depth-stencil buffer.
     * @param depthLoadOp         Load operation for depth-stencil buffer.
     * @param sceneProducer       Scene producer for pass draw commands, or null.
     * @param commandProducer     Command producer, or null.
     * @param interleavedProducer Interleaved producer, or null.
     * @param scissor             Optional scissor rectangle [x, y, width, height]. Null for no scissor.
     */
    public RasterRenderPass(
            String name,
            int index,
            RenderPhase phase,
            @Nullable GlobalUniformData globalUniformData,
            @Nullable TextureHandle[] colorAttachments,
            ColorLoadOp[] colorLoadOps,
            int colorAttachmentCount,
            @Nullable TextureHandle depthAttachment,
            DepthLoadOp depthLoadOp,
            @Nullable SceneCollectHook sceneProducer,
            @Nullable CommandCollectListener commandProducer,
            @Nullable InterleavedCollectListener interleavedProducer,
            int @Nullable [] scissor
    ) {
        // A null phase is reported through LOG.fail and replaced, so construction continues.
        if (phase == null) {
            LOG.fail("phase cannot be null for raster pass '{}', falling back to INVALID_PHASE", name);
            phase = RenderPhase.INVALID_PHASE;
        }

        this.name = name;
        this.index = index;
        this.phase = phase;
        this.globalUniformData = globalUniformData;
        // The arrays are stored as given, and the getters hand back those same arrays.
        this.colorAttachments = colorAttachments;
        this.colorLoadOps = colorLoadOps;
        this.depthAttachment = depthAttachment;
        this.depthLoadOp = depthLoadOp;
        this.sceneProducer = sceneProducer;
        this.commandProducer = commandProducer;
        this.interleavedProducer = interleavedProducer;

        // Validate scissor rectangle: must have exactly 4 elements if provided
        if (scissor != null && scissor.length != 4) {
            // A wrong-length scissor is dropped to null, which lets toString index elements 0 to 3
            // without a bounds check.
            LOG.fail("Scissor array must have exactly 4 elements, got: {}", scissor.length);
            scissor = null;
        }

        this.scissor = scissor;

        // Clamp color attachment count to the array length
        if (colorAttachmentCount > 0
                && colorAttachments != null
                && colorAttachmentCount > colorAttachments.length) {
            // Applies only with a non-null array. A null array or a negative count keeps the given
            // count, and the getters then return null or getNone().
            LOG.fail("colorAttachmentCount exceeds array length: {} > {}",
                    colorAttachmentCount, colorAttachments.length);
            colorAttachmentCount = colorAttachments.length;
        }

        this.colorAttachmentCount = colorAttachmentCount;

        // Validate: at least one attachment must be present (color or depth).
        boolean hasColorAttachment = colorAttachmentCount > 0
                && colorAttachments != null
                && hasAnyColorAttachment(colorAttachments, colorAttachmentCount);
        // The checks below only report through LOG. The pass is still built.
        if (!hasColorAttachment && depthAttachment == null) {
            LOG.fail("A render pass must have at least one attachment (color or depth).");
        }

        if (sceneProducer == null && commandProducer == null && interleavedProducer == null) {
            LOG.fail("You must provide at least one producer");
        }
        // sceneProducer and interleavedProducer are mutually exclusive
        if (sceneProducer != null && interleavedProducer != null) {
            LOG.fail("sceneProducer and interleavedProducer are mutually exclusive");
        }
    }

    /**
     * Only the first count slots are examined, and null slots do not count.
     */
    private static boolean hasAnyColorAttachment(@Nullable TextureHandle[] colorAttachments, int count) {
        if (colorAttachments == null) {
            return false;
        }
        int safeCount = Math.min(count, colorAttachments.length);
        for (int i = 0; i < safeCount; i++) {
            if (colorAttachments[i] != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrder() {
        return index;
    }

    @Override
    public RenderPhase getPhase() {
        return phase;
    }

    @Nullable
    public GlobalUniformData getGlobalUniformData() {
        return globalUniformData;
    }

    /**
     * Get the first color attachment.
     *
     * @return the first color attachment, or null if no color attachments
     */
    @Nullable
    public TextureHandle getFirstColorAttachment() {
        // Can still return null when slot 0 itself is null.
        return colorAttachments != null && colorAttachmentCount > 0 ? colorAttachments[0] : null;
    }

    /**
     * Get color attachment at the specified index.
     *
     * @param index the color attachment index
     * @return the color attachment texture, or null if index is out of bounds
     */
    @Nullable
    public TextureHandle getColorAttachment(int index) {
        if (colorAttachments == null || index < 0 || index >= colorAttachmentCount) {
            return null;
        }
        return colorAttachments[index];
    }

    /**
     * Get all color attachments.
     *
     * @return array of color attachments (may contain null elements), or null if none
     */
    @Nullable
    public TextureHandle[] getColorAttachments() {
        // Returns the whole array, which may be longer than getColorAttachmentCount().
        return colorAttachments;
    }

    /**
     * Get the number of color attachments.
     *
     * @return number of color attachments (0 for depth-only passes)
     */
    public int getColorAttachmentCount() {
        return colorAttachmentCount;
    }

    /**
     * Check if this is a depth-only pass (no color attachments).
     *
     * @return true if this pass only renders depth/stencil without color
     */
    public boolean hasOnlyDepthAttachment() {
        // Judged by the count alone, so a pass whose color slots are all null is not treated as
        // depth-only.
        return colorAttachmentCount == 0 && depthAttachment != null;
    }

    /**
     * Get the load operation for the first color attachment.
     *
     * @return load operation
     */
    public ColorLoadOp getFirstColorLoadOp() {
        // colorLoadOps may be shorter than the attachment count. Missing or null entries fall back
        // to getNone().
        if (colorLoadOps == null || colorAttachmentCount <= 0 || colorLoadOps.length == 0) {
            return ColorLoadOp.getNone();
        }
        ColorLoadOp loadOp = colorLoadOps[0];
        return loadOp != null ? loadOp : ColorLoadOp.getNone();
    }

    /**
     * Get the load operation for a specific color attachment index.
     *
     * @param index color attachment index
     * @return load operation, or the default load operation if index is out of bounds
     */
    public ColorLoadOp getColorLoadOp(int index) {
        // The index must be below both the attachment count and the load-op array length.
        if (colorLoadOps == null || index < 0 || index >= colorAttachmentCount
                || index >= colorLoadOps.length) {
            return ColorLoadOp.getNone();
        }
        ColorLoadOp loadOp = colorLoadOps[index];
        return loadOp != null ? loadOp : ColorLoadOp.getNone();
    }

    /**
     * Get all color load operations.
     *
     * @return array of load operations
     */
    public ColorLoadOp[] getColorLoadOps() {
        return colorLoadOps;
    }

    /**
     * Get the depth-stencil buffer.
     *
     * @return depth buffer texture, or null if not used
     */
    @Nullable
    public TextureHandle getDepthAttachment() {
        return depthAttachment;
    }

    /**
     * Get the load operation for depth-stencil buffer.
     *
     * @return load operation
     */
    public DepthLoadOp getDepthLoadOp() {
        return depthLoadOp;
    }

    /**
     * Get the scene producer for this pass, if present.
     */
    @Nullable
    public SceneCollectHook getSceneProducer() {
        return sceneProducer;
    }

    /**
     * Get the command producer for this pass, if present.
     */
    @Nullable
    public CommandCollectListener getCommandProducer() {
        return commandProducer;
    }

    /**
     * Get the interleaved producer for this pass, if present.
     */
    @Nullable
    public InterleavedCollectListener getInterleavedProducer() {
        return interleavedProducer;
    }

    /**
     * Get the scissor rectangle.
     *
     * @return array [x, y, width, height], or null if no scissor is set
     */
    public int @Nullable [] getScissor() {
        return scissor;
    }

    @Override
    public String toString() {
        StringBuilder colorAttachmentsStr = new StringBuilder("[");
        // Prints only the first colorAttachmentCount entries.
        for (int i = 0; i < colorAttachmentCount && colorAttachments != null; i++) {
            if (i > 0) colorAttachmentsStr.append(", ");
            colorAttachmentsStr.append(colorAttachments[i]);
        }
        colorAttachmentsStr.append("]");

        return "FRasterRenderPass{" +
                "name='" + name + '\'' +
                ", index=" + index +
                ", globalUniformData=" + globalUniformData +
                ", colorAttachments=" + colorAttachmentsStr +
                ", colorAttachmentCount=" + colorAttachmentCount +
                ", depthAttachment=" + depthAttachment +
                ", depthLoadOp=" + depthLoadOp +
                ", sceneProducer=" + sceneProducer +
                ", commandProducer=" + commandProducer +
                ", interleavedProducer=" + interleavedProducer +
                ", scissor=" + (scissor != null ? 
                    "[" + scissor[0] + "," + scissor[1] + "," + scissor[2] + "," + scissor[3] + "]" 
                    : "null") +
                '}';
    }
}
