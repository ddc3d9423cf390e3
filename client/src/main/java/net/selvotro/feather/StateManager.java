package net.selvotro.feather;

/**
 * Interface for managing OpenGL state save/restore operations.
 * Allows different implementations for state preservation vs no-op.
 */
public interface StateManager {

    // ========== Texture Unit Management ==========

    /**
     * Updates the cached active texture unit.
     */
    void updateActiveTextureUnit();

    /**
     * Activates the known texture unit using GlStateManager.
     */
    void activateTextureUnit();

    /**
     * Records the current GL_TEXTURE_2D binding for the active unit.
     */
    void recordTexture2D();

    /**
     * Restores the texture binding of the active texture unit.
     */
    void restoreTextureUnit();

    // ========== Texture Binding ==========

    /**
     * Records texture bindings for the active texture unit.
     * @param target Texture target (GL_TEXTURE_2D, GL_TEXTURE_CUBE_MAP, etc.)
     */
    void recordTextureBinding(int target);

    /**
     * Restores texture bindings for the active texture unit.
     */
    void restoreTextureBinding();

    // ========== Buffer Binding ==========

    /**
     * Records the binding of the given buffer target.
     * @param bufferTarget Vertex, array, or element buffer target
     */
    void saveBufferBinding(BufferTarget bufferTarget);

    /**
     * Restores the saved binding of the given buffer target.
     * @param bufferTarget Vertex, array, or element buffer target
     */
    void restoreBufferBinding(BufferTarget bufferTarget);

    // ========== Sampler Binding ==========

    /**
     * Records the sampler binding of the active texture unit.
     */
    void saveSamplerBinding();

    /**
     * Restores the sampler binding of the active texture unit.
     */
    void restoreSamplerBinding();

    // ========== Texture Parameters ==========

    /**
     * Records texture parameters for the active texture unit.
     */
    void saveTexParameters(int target);

    /**
     * Restores texture parameters for the active texture unit.
     */
    void restoreTexParameters();

    // ========== Framebuffer Bindings ==========

    /**
     * Records draw and read framebuffer bindings.
     */
    void saveFramebufferBindings();

    /**
     * Restores draw and read framebuffer bindings to their saved state.
     */
    void restoreFramebufferBindings();

    // ========== Shader Program ==========

    /**
     * Records the current shader program binding.
     */
    void saveProgramBinding();

    /**
     * Restores the shader program binding to the saved program.
     */
    void restoreProgramBinding();

    // ========== Viewport ==========

    /**
     * Records the current viewport parameters.
     */
    void saveViewport();

    /**
     * Restores the viewport to the saved parameters.
     */
    void restoreViewport();

    // ========== Other States ==========

     void saveVertexArrayBinding();

     /**
      * Each restore rebinds the value taken by its matching save. In DefaultStateManager each kind
      * has one slot, so saves do not nest.
      */
     void restoreVertexArrayBinding();

     /**
      * DefaultStateManager keeps these array and element slots apart from the per-target slots of
      * saveBufferBinding.
      */
     void saveArrayBufferBinding();

     void restoreArrayBufferBinding();

     void saveElementBufferBinding();

     void restoreElementBufferBinding();

     void saveRenderbufferBinding();

     void restoreRenderbufferBinding();

    /**
     * Both implementations leave these empty.
     */
    void saveReservedState();

    void restoreReservedState();

    /**
     * Save captures the test enable, the write mask, and per-face function and op; restore
     * reapplies all of them.
     */
    void saveStencilState();

    void restoreStencilState();

}
