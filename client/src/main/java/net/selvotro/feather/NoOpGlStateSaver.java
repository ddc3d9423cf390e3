/*
 * A stateless singleton GlStateSnapshot whose save and reset methods all have empty bodies.
 * Callers can run their usual save-then-reset sequence against it and no GL state is recorded or
 * restored. Because nothing is kept between calls, the methods may be called in any order, any
 * number of times, and with any target value.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

/**
 * No-operation implementation of {@link GlStateSnapshot}.
 */
@ApiStatus.Internal
enum NoOpGlStateSaver implements GlStateSnapshot {
    /**
     * The only instance, shared by all callers; it has no fields, so sharing it needs no
     * coordination.
     */
    INSTANCE;

    @Override public void saveTextureUnit() {}
    @Override public void resetTextureUnit() {}

    @Override public void saveTexture2DBinding() {}
    @Override public void resetTexture2DBinding() {}
    
    /**
     * The texture target is ignored and never checked, so any int is accepted.
     */
    @Override public void saveTextureBinding(final int textureTarget) {}
    @Override public void resetTextureBinding() {}
    
    /**
     * Unlike most reset methods, this one takes a buffer target, but both methods of the pair
     * ignore it.
     */
    @Override public void saveBufferBinding(final int bufferTarget) {}
    @Override public void resetBufferBinding(final int bufferTarget) {}
    
    @Override public void saveSamplerBinding() {}
    @Override public void resetSamplerBinding() {}
    
    /**
     * The target passed to save is not stored, so resetTextureFilters has nothing to act on.
     */
    @Override public void saveTextureFilters(final int textureTarget) {}
    @Override public void resetTextureFilters() {}
    
    @Override public void saveFramebuffers() {}
    @Override public void resetFramebuffers() {}
    
    @Override public void saveProgram() {}
    @Override public void resetProgram() {}
    
    @Override public void saveViewport() {}
    @Override public void resetViewport() {}
    
    @Override public void saveVAO() {}
    @Override public void resetVAO() {}
    
    @Override public void saveVBO() {}
    @Override public void resetVBO() {}
    
    @Override public void saveEBO() {}
    @Override public void resetEBO() {}
    
    @Override public void saveRenderbufferBinding() {}
    @Override public void resetRenderbufferBinding() {}
    
    @Override public void saveLegacyAlphaTest() {}
    @Override public void resetLegacyAlphaTest() {}
    
    /**
     * Like every other pair here, the full stencil save and reset neither read nor change
     * anything.
     */
    @Override public void saveStencilStateFull() {}
    @Override public void resetStencilStateFull() {}
    
    @Override public void saveScissorTest() {}
    @Override public void resetScissorTest() {}
    
    @Override public void saveScissorBox() {}
    @Override public void resetScissorBox() {}
    
    @Override public void saveClearColor() {}
    @Override public void resetClearColor() {}
    
    @Override public void saveDepthMask() {}
    @Override public void resetDepthMask() {}
    
    @Override public void saveColorMask() {}
    @Override public void resetColorMask() {}
    
    @Override public void savePixelStoreUnpack() {}
    @Override public void resetPixelStoreUnpack() {}
    
    @Override public void savePixelStorePack() {}
    @Override public void resetPixelStorePack() {}
    
    @Override public void saveBlendState() {}
    @Override public void resetBlendState() {}
    
    @Override public void saveDepthTestState() {}
    @Override public void resetDepthTestState() {}
    
    @Override public void saveCullFaceState() {}
    @Override public void resetCullFaceState() {}
    
    @Override public void savePolygonMode() {}
    @Override public void resetPolygonMode() {}
    
    @Override public void savePolygonOffset() {}
    @Override public void resetPolygonOffset() {}
}
