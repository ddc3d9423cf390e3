/*
 * Declares paired save and reset operations for pieces of OpenGL state, from texture, buffer,
 * sampler and framebuffer bindings through program, viewport, vertex arrays, stencil, scissor,
 * masks, pixel store, blend, depth, culling and polygon settings. Render code can capture a piece
 * of state with a save call and later call the matching reset.
 */
package net.selvotro.feather;

public interface GlStateSnapshot {
    /**
     * Refers to the shared NoOpGlStateSaver instance.
     */
    GlStateSnapshot DEFAULT = NoOpGlStateSaver.INSTANCE;

    void saveTextureUnit();

    void resetTextureUnit();

    void saveTexture2DBinding();

    void resetTexture2DBinding();

    /**
     * The texture binding and filter resets take no target, so the target passed to the matching
     * save is the only one they can act on; buffer bindings take the target on both calls.
     */
    void saveTextureBinding(int textureTarget);

    void resetTextureBinding();

    void saveBufferBinding(int target);

    void resetBufferBinding(int target);

    void saveSamplerBinding();

    void resetSamplerBinding();

    void saveTextureFilters(int textureTarget);

    void resetTextureFilters();

    void saveFramebuffers();

    void resetFramebuffers();

    void saveProgram();

    void resetProgram();

    void saveViewport();

    void resetViewport();

    void saveVAO();

    void resetVAO();

    void saveVBO();

    void resetVBO();

    void saveEBO();

    void resetEBO();

    void saveRenderbufferBinding();

    void resetRenderbufferBinding();

    void saveLegacyAlphaTest();

    void resetLegacyAlphaTest();

    void saveStencilStateFull();

    void resetStencilStateFull();

    void saveScissorTest();

    void resetScissorTest();

    void saveScissorBox();

    void resetScissorBox();

    void saveClearColor();

    void resetClearColor();

    void saveDepthMask();

    void resetDepthMask();

    void saveColorMask();

    void resetColorMask();

    void savePixelStoreUnpack();

    void resetPixelStoreUnpack();

    void savePixelStorePack();

    void resetPixelStorePack();

    void saveBlendState();

    void resetBlendState();

    void saveDepthTestState();

    void resetDepthTestState();

    void saveCullFaceState();

    void resetCullFaceState();

    void savePolygonMode();

    void resetPolygonMode();

    void savePolygonOffset();

    void resetPolygonOffset();
}
