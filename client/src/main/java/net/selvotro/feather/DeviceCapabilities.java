/*
 * Read-only view of graphics device limits and feature flags, for code that has to size textures
 * and buffers or switch features on or off. The only derived values are the smallest usable
 * dimension and the anisotropy check.
 */
package net.selvotro.feather;

public interface DeviceCapabilities {
    int getMaxTextureSize();

    int getMaxCubeMapSize();

    int getMax3dTextureSize();

    int getMaxRenderbufferSize();

    int getMaxArrayLayers();

    float getMaxLod();

    int getMaxTextureUnits();

    int getMaxFramebufferWidth();

    int getMaxFramebufferHeight();

    int getMaxColorAttachments();

    int getMaxViewportSize();

    int getMaxDrawBuffers();

    /**
     * Uses the smallest of four limits, so a square surface of this size fits all of them. With
     * cube map 16384, viewport 16384, framebuffer width 8192 and height 16384, the result is 8192.
     */
    default int getMinDimension() {
        return Math.min(Math.min(getMaxCubeMapSize(), getMaxViewportSize()), Math.min(getMaxFramebufferWidth(), getMaxFramebufferHeight()));
    }

    int getMaxVertexAttributes();

    int getMaxFramebufferLayers();

    int getMaxVertexBindings();

    int getMaxUniformBufferSize();

    long getUniformBufferAlignment();

    int getMaxUniformBufferBindings();

    boolean supportsComputeShaders();

    boolean supportsStorageBuffers();

    boolean supportsDebugLabels();

    /**
     * A maximum anisotropy of exactly 1.0 means no anisotropic filtering; only larger values count.
     */
    default boolean isHighDpi() {
        return getMaxAnisotropy() > 1.0f;
    }

    float getMaxAnisotropy();

    boolean supportsPersistentMapping();

    boolean supportsMultiDrawIndirect();

    int getMaxStorageBufferBindings();
}
