/*
 * Holds the finished description of one raster pass: its name, slot and phase, its global
 * uniforms, up to MAX_COLOR_ATTACHMENTS color targets with load ops, an optional depth target with
 * its load op, its producers and an optional scissor. The constructor logs and repairs soft
 * problems by substitution (a missing phase, a scissor of the wrong length, a color count larger
 * than the array). It rejects a pass with no attachment, with no producer, or with both a scene
 * producer and an interleaved producer. Getters read color entries only below the stored count and
 * turn missing load ops into empty ones, so callers need no null checks on load ops.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Raster render pass with multiple color attachments and optional depth attachment
 */
public class RasterRenderPassImpl implements RasterRenderPass2 {

    private static final NamedPreconditions logger = Assertions.assertThat("FRasterRenderPass");
    /**
     * Sizes the builder's attachment and load-op arrays and bounds valid indices to 0 through 7.
     */
    public static final int MAX_COLOR_ATTACHMENTS = 8;

    private final String name;
    /**
     * Returned as the slot by getSlot.
     */
    private final int index;
    private final RenderPhase phase;

    @Nullable
    private final GlobalUniformData globalUniformData;

    // Support for multiple color attachments
    @Nullable
    private final TextureHandle[] colorAttachments;
    /**
     * Its length is not checked against colorAttachments, so getColorLoadOpAt tests that length
     * separately.
     */
    private final OptionalVector4[] colorLoadOps;

    // Number of active color attachments (0 = none, 1-8 = that many attachments)
    private final int colorAttachmentCount;

    // Optional depth attachment
    @Nullable
    private final TextureHandle depthAttachment;
    private final OptionalFloat depthLoadOp;

    @Nullable
    private final SceneCollectListener sceneProducer;
    @Nullable
    private final CommandCollector commandProducer;
    @Nullable
    private final InterleavedCollectListener interleavedProducer;

    /**
     * The constructor guarantees this is either null or exactly four ints.
     */
    private final int @Nullable [] scissor; // [x, y, width, height] or null for full viewport

    public RasterRenderPassImpl(String name, int index, RenderPhase phase,
                                @Nullable GlobalUniformData globalUniformData,
                                @Nullable TextureHandle[] colorAttachments,
                                OptionalVector4[] colorLoadOps,
                                int colorAttachmentCount,
                                @Nullable TextureHandle depthAttachment,
                                OptionalFloat depthLoadOp,
                                @Nullable SceneCollectListener sceneProducer,
                                @Nullable CommandCollector commandProducer,
                                @Nullable InterleavedCollectListener interleavedProducer,
                                int @Nullable [] scissor) {

        // Phase validation
        if (phase == null) {
            // A null phase is logged and replaced by INVALID_PHASE instead of rejecting the pass.
            logger.logFormat("phase cannot be null for raster pass '{}', falling back to INVALID_PHASE", name);
            phase = RenderPhase.INVALID_PHASE;
        }

        this.name = name;
        this.index = index;
        this.phase = phase;
        this.globalUniformData = globalUniformData;
        // The arrays are stored as given, so the caller's array objects back this pass.
        this.colorAttachments = colorAttachments;
        this.colorLoadOps = colorLoadOps;
        this.depthAttachment = depthAttachment;
        this.depthLoadOp = depthLoadOp;
        this.sceneProducer = sceneProducer;
        this.commandProducer = commandProducer;
        this.interleavedProducer = interleavedProducer;

        // Scissor validation
        if (scissor != null && scissor.length != 4) {
            // A scissor of any length other than 4 is logged and dropped; for example, a 3-element
            // array becomes null, which stands for the full viewport.
            logger.logFormat("Scissor array must have exactly 4 elements, got: {}", scissor.length);
            scissor = null;
        }
        this.scissor = scissor;

        // Color attachment count validation
        if (colorAttachmentCount > 0 && colorAttachments != null) {
            // The count is clamped to the array length; for example, a count of 10 with an 8-slot
            // array becomes 8, which keeps indexed reads below the count in bounds.
            if (colorAttachmentCount > colorAttachments.length) {
                logger.logFormat("colorAttachmentCount exceeds array length: {} > {}",
                        colorAttachmentCount, colorAttachments.length);
                colorAttachmentCount = colorAttachments.length;
            }
        }
        this.colorAttachmentCount = colorAttachmentCount;

        // Must have at least one attachment (color or depth)
        boolean hasColorAttachment = colorAttachmentCount > 0 && colorAttachments != null && 
                                      hasNonNullAttachment(colorAttachments, colorAttachmentCount);
        // Uses the clamped count; a non-zero count whose slots are all null counts as having no
        // color target.
        if (!hasColorAttachment && depthAttachment == null) {
            logger.throwIllegalArgument("A render pass must have at least one attachment (color or depth).");
        }

        // Producer validation
        if (this.sceneProducer == null &&
                this.commandProducer == null &&
                this.interleavedProducer == null) {
            // Repeats the builder's producer rules so that direct construction is held to them as
            // well.
            logger.throwIllegalArgument("You must provide at least one producer");
        }
        if (this.sceneProducer != null && this.interleavedProducer != null) {
            logger.throwIllegalArgument("sceneProducer and interleavedProducer are mutually exclusive");
        }
    }

    /**
     * Checks slots up to min(count, length) for any non-null entry.
     */
    private static boolean hasNonNullAttachment(@Nullable TextureHandle[] attachments, int count) {
        if (attachments == null) return false;
        for (int i = 0; i < Math.min(count, attachments.length); i++) {
            if (attachments[i] != null) return true;
        }
        return false;
    }

    @Override public String getName() { return this.name; }
    @Override public int getSlot() { return this.index; }
    @Override public RenderPhase getStage() { return this.phase; }

    @Nullable public GlobalUniformData getGlobalUniformData() { return this.globalUniformData; }

    /**
     * Get the first (and typically only) color attachment
     * @return The first color attachment texture, or null if no color attachments
     */
    @Nullable
    public TextureHandle getColorAttachment() {
        // Returns slot 0 even when it is null and later slots are set.
        if (colorAttachments != null && colorAttachmentCount > 0) {
            return colorAttachments[0];
        }
        return null;
    }

    /**
     * Get a color attachment at a specific index
     * @param index The attachment index (0-7)
     * @return The color attachment at the specified index, or null if not valid
     */
    @Nullable
    public TextureHandle getColorAttachmentAt(int index) {
        // Bounded by the clamped count, so an index from the count up to 7 returns null even if
        // the array holds a value there.
        if (colorAttachments != null && index >= 0 && index < colorAttachmentCount) {
            return colorAttachments[index];
        }
        return null;
    }

    /**
     * Get the array of color attachments (may be null or sparsely populated)
     * @return The color attachments array
     */
    @Nullable
    public TextureHandle[] getColorAttachments() { return colorAttachments; }

    /**
     * Get the number of active color attachments
     * @return Number of color attachments (0-8)
     */
    public int getColorAttachmentCount() { return colorAttachmentCount; }

    /**
     * Check if this pass has only a depth attachment
     * @return True if depth-only
     */
    public boolean hasDepthOnly() {
        // Tests only the count, not the slot contents, so a positive count with all-null slots is
        // not treated as depth-only.
        return colorAttachmentCount == 0 && depthAttachment != null;
    }

    public OptionalVector4 getColorLoadOp() {
        // Returns an empty op when there are no color attachments, when the array is empty, or
        // when slot 0 holds null.
        if (colorLoadOps != null && colorAttachmentCount > 0 && colorLoadOps.length != 0) {
            OptionalVector4 op = colorLoadOps[0];
            return op != null ? op : OptionalVector4.empty();
        }
        return OptionalVector4.empty();
    }

    public OptionalVector4 getColorLoadOpAt(int index) {
        // The index < colorLoadOps.length test is needed because the count was clamped only
        // against colorAttachments.
        if (colorLoadOps != null && index >= 0 && index < colorAttachmentCount && index < colorLoadOps.length) {
            OptionalVector4 op = colorLoadOps[index];
            return op != null ? op : OptionalVector4.empty();
        }
        return OptionalVector4.empty();
    }

    public OptionalVector4[] getColorLoadOps() { return colorLoadOps; }

    @Nullable public TextureHandle getDepthAttachment() { return this.depthAttachment; }

    public OptionalFloat getDepthLoadOp() { return this.depthLoadOp; }

    @Nullable public SceneCollectListener getSceneProducer() { return this.sceneProducer; }
    @Nullable public CommandCollector getCommandProducer() { return this.commandProducer; }
    @Nullable public InterleavedCollectListener getInterleavedProducer() { return this.interleavedProducer; }

    /**
     * Returns the stored array itself; null means no scissor was set.
     */
    public int @Nullable [] getScissor() { return scissor; }

    @Override
    public String toString() {
        // Build attachment list for toString
        StringBuilder attachments = new StringBuilder("[");
        // Null slots below the count print as null; the scissor branch can index 0 to 3 without
        // going out of bounds because the constructor allows only length 4.
        for (int i = 0; i < colorAttachmentCount && colorAttachments != null; i++) {
            if (i > 0) attachments.append(", ");
            attachments.append(colorAttachments[i]);
        }
        attachments.append("]");
        
        return "FRasterRenderPass{" +
               "name='" + name + '\'' +
               ", index=" + index +
               ", globalUniformData=" + globalUniformData +
               ", colorAttachments=" + attachments +
               ", colorAttachmentCount=" + colorAttachmentCount +
               ", depthAttachment=" + depthAttachment +
               ", depthLoadOp=" + depthLoadOp +
               ", sceneProducer=" + sceneProducer +
               ", commandProducer=" + commandProducer +
               ", interleavedProducer=" + interleavedProducer +
               ", scissor=" + (scissor != null
                       ? "[" + scissor[0] + "," + scissor[1] + "," + scissor[2] + "," + scissor[3] + "]"
                       : "null") +
               '}';
    }
}
