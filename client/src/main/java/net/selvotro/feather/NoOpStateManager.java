/*
 * Implements every StateManager method as an empty body, so callers can swap it in for
 * DefaultStateManager without changing their save and restore calls. Nothing is queried or stored,
 * so a restore after a save leaves GL as it is.
 */
package net.selvotro.feather;

/**
 * NoOp implementation of StateManager that does nothing.
 * Used when state restoration is not needed, to reduce OpenGL query overhead.
 */
public class NoOpStateManager implements StateManager {
    @Override public void updateActiveTextureUnit() {}
    @Override public void activateTextureUnit() {}
    @Override public void recordTexture2D() {}
    @Override public void restoreTextureUnit() {}
    /**
     * Accepts any target, unlike DefaultStateManager, which throws for targets other than 2D and
     * cube map.
     */
    @Override public void recordTextureBinding(int target) {}
    @Override public void restoreTextureBinding() {}
    @Override public void saveBufferBinding(BufferTarget bufferTarget) {}
    @Override public void restoreBufferBinding(BufferTarget bufferTarget) {}
    @Override public void saveSamplerBinding() {}
    @Override public void restoreSamplerBinding() {}
    @Override public void saveTexParameters(int target) {}
    @Override public void restoreTexParameters() {}
    /**
     * No framebuffer flag is kept, so repeated saves are never reported.
     */
    @Override public void saveFramebufferBindings() {}
    @Override public void restoreFramebufferBindings() {}
    @Override public void saveProgramBinding() {}
    @Override public void restoreProgramBinding() {}
    @Override public void saveViewport() {}
    @Override public void restoreViewport() {}
    @Override public void saveReservedState() {}
    @Override public void restoreReservedState() {}
    @Override public void saveVertexArrayBinding() {}
    @Override public void restoreVertexArrayBinding() {}
    @Override public void saveArrayBufferBinding() {}
    @Override public void restoreArrayBufferBinding() {}
    @Override public void saveElementBufferBinding() {}
    @Override public void restoreElementBufferBinding() {}
    @Override public void saveRenderbufferBinding() {}
    @Override public void restoreRenderbufferBinding() {}
    /**
     * Stencil saves store nothing, so restoring cannot undo stencil changes made in between.
     */
    @Override public void saveStencilState() {}
    @Override public void restoreStencilState() {}
}
