package net.selvotro.feather;

/**
 * View of the render graph builder.
 *
 * <p>Provides access to the current {@link RenderPhase} and {@link PassContext}, and the
 * ability to declare passes (via {@link RasterRenderPassBuilder} or a plain task pass),
 * import/declare textures and buffers, and resolve resource descriptors.
 */
public interface RenderGraphView extends ResourceHandleFactory {
    RenderPhase getPhase();

    PassContext getContext();

    /**
     * In RenderGraphSession, addPass and addComputePass draw indices from the same counter.
     */
    RasterRenderPassBuilder addPass(String name);

    PassBuilder addComputePass(String name);

    RhiTextureDesc resolve(TextureHandle handle);
}
