package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Setters may be called in any order, then close validates the pass and adds it to the render
 * graph; try-with-resources does this at block end. Before close, only the color index range is
 * checked. A null handle clears its slot, and the scene and interleaved producers may not both be
 * set.
 */
public interface RasterRenderPassBuilder extends AutoCloseable, TextureBinder3 {

    /**
     * This method should be called after all attachments and data have been set.
     * It finalizes the pass and submits it to the render graph for execution.
     */
    @Override
    void close();

    <T> void setCustomData(T data);

    /**
     * Set color attachment at a specific index with load operation
     * @param index The color attachment index (0-7)
     * @param handle The color attachment texture
     * @param loadOp The load operation for this attachment
     */
    void setColorAttachment(int index, @Nullable TextureHandle handle, OptionalVector4 loadOp);

    /**
     * Set or clear the optional depth attachment and its load op.
     */
    void setDepthAttachment(@Nullable TextureHandle handle, OptionalFloat loadOp);

    /**
     * Set scissor rect for this render pass.
     * @param x Scissor x
     * @param y Scissor y
     * @param width Scissor width
     * @param height Scissor height
     */
    void setScissor(int x, int y, int width, int height);

    /**
     * Sets the global uniform data buffer for this render pass.
     * This buffer contains per-frame data like camera matrices and lighting information.
     *
     * @param builder the UniformDataBuilder for global uniform data
     */
    void setGlobalUniformData(UniformDataBuilder builder);

    /**
     * Sets the scene collection producer for multi-producer scene collection workflows.
     * This is mutually exclusive with setInterleavedProducer.
     *
     * @param producer The scene collection producer
     */
    void setSceneProducer(SceneCollectListener producer);

    /**
     * Set the command collector for direct GPU command collection (command-based rendering).
     *
     * @param commandProducer the command collector
     */
    @Override
    void apply(CommandCollector commandProducer);

    /**
     * Sets the interleaved collection producer for unified element-based rendering workflows.
     * This is mutually exclusive with setSceneProducer.
     *
     * @param producer The interleaved collection producer
     */
    void setInterleavedProducer(InterleavedCollectListener producer);
}
