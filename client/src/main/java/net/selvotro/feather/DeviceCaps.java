package net.selvotro.feather;

/**
 * Abstract base class for device capabilities.
 *
 * <p>Backend implementations supply the actual limits and feature flags.
 */
public abstract class DeviceCaps {

  // ========================================================================
  // Size Limits
  // ========================================================================

  /**
   * Maximum 1D/2D texture dimension in pixels.
   *
   * @return Max texture size
   */
  public abstract int getMaxTextureSize();

  /**
   * Maximum cubemap dimension in pixels.
   *
   * @return Max cubemap size
   */
  public abstract int getMaxCubeMapSize();

  /**
   * Maximum 3D texture dimension in pixels (width, height, or depth).
   *
   * @return Max 3D texture dimension
   */
  public abstract int getMaxTexture3dSize();

  /**
   * Maximum renderbuffer dimension in pixels.
   *
   * @return Max renderbuffer size
   */
  public abstract int getMaxRenderbufferSize();

  /**
   * Maximum number of vertex attributes.
   *
   * @return Max vertex attributes
   */
  public abstract int getMaxVertexAttributes();

  /**
   * Maximum anisotropic filtering level.
   *
   * @return Max anisotropy
   */
  public abstract float getMaxAnisotropy();

  /**
   * Maximum number of color attachments.
   *
   * @return Max color attachments
   */
  public abstract int getMaxColorAttachments();

  /**
   * Maximum number of vertex shader uniform components.
   *
   * @return Max vertex uniform components
   */
  public abstract int getMaxVertexUniformComponents();

  // ========================================================================
  // Additional Limits
  // ========================================================================

  /**
   * Maximum number of uniform buffer binding points.
   *
   * @return Max uniform buffer bindings
   */
  public abstract int getMaxUniformBufferBindings();

  /**
   * Maximum number of draw buffers.
   *
   * @return Max draw buffers
   */
  public abstract int getMaxDrawBuffers();

  /**
   * Maximum number of samples for multisampling.
   *
   * @return Max samples
   */
  public abstract int getMaxSamples();

  /**
   * Maximum number of vertex shader texture units.
   *
   * @return Max vertex texture units
   */
  public abstract int getMaxVertexTextureUnits();

  /**
   * Maximum number of fragment shader texture units.
   *
   * @return Max texture units
   */
  public abstract int getMaxTextureUnits();

  /**
   * Maximum number of fragment shader uniform components.
   *
   * @return Max fragment uniform components
   */
  public abstract int getMaxFragmentUniformComponents();

  /**
   * Maximum number of varying components.
   *
   * @return Max varying components
   */
  public abstract int getMaxVaryingComponents();

  /**
   * Maximum index value for indexed rendering.
   *
   * @return Max element index
   */
  public abstract int getMaxElementIndex();

  // ========================================================================
  // Feature Support
  // ========================================================================

  /**
   * Whether compute shaders are supported.
   *
   * @return Compute shader support
   */
  public abstract boolean supportsCompute();

  /**
   * Whether instanced rendering is supported.
   *
   * @return Instancing support
   */
  public abstract boolean supportsInstancing();

  /**
   * Whether multi-sampled anti-aliasing is supported.
   *
   * @return Multi-sampling support
   */
  public abstract boolean supportsMultiSampling();

  /**
   * Whether anisotropic filtering is supported.
   *
   * @return Anisotropy support
   */
  public abstract boolean supportsAnisotropy();

  /**
   * Maximum line width for rendering.
   *
   * @return Max line width
   */
  public abstract float getMaxLineWidth();

  /**
   * Whether non-power-of-two textures are supported.
   *
   * @return NPOT texture support
   */
  public abstract boolean supportsNonPowerOfTwo();

  /**
   * Whether depth textures are supported.
   *
   * @return Depth texture support
   */
  public abstract boolean supportsDepthTexture();

  /**
   * Graphics API version of the device.
   *
   * @return API version
   */
  public abstract int getApiVersion();

  // ========================================================================
  // Utilities
  // ========================================================================

  @Override
  public String toString() {
    // Only three values are printed: the texture size, the cube map size and the API version.
    // Every other limit and feature flag is left out of the string. Each value is fetched through
    // its abstract getter, so the output shows what the backend implementation reports at the
    // moment toString runs, not a snapshot taken at construction.
    return getClass().getSimpleName()
        + "{"
        + "maxTextureSize="
        + this.getMaxTextureSize()
        + ", maxCubeMapSize="
        + this.getMaxCubeMapSize()
        + ", apiVersion="
        + this.getApiVersion()
        + '}';
  }
}
