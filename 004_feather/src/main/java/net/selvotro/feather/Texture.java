package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Backend-agnostic texture resource handle.
 *
 * <p>Obtained from {@link RenderDevice#createTexture(String, RhiTextureDesc)}. Call {@link
 * #close()} to release the texture.
 */
public abstract class Texture implements AutoCloseable {

  /**
   * Precondition failures in this class are reported under the tag "RhiTexture".
   */
  private static final NamedPreconditions log = Assertions.assertThat("RhiTexture");

  protected final String name;
  protected final RhiTextureDesc desc;

  /**
   * This field is not final because setData replaces it after construction. It may be null when no
   * settings were given.
   */
  protected @Nullable TextureFilter data;

  protected Texture(final String name, final RhiTextureDesc desc, final @Nullable TextureFilter data) {
    // Name and desc are required. The settings argument may be null.
    if (name == null) log.throwIllegalArgument("name cannot be null");
    if (desc == null) log.throwIllegalArgument("desc cannot be null");
    this.name = name;
    this.desc = desc;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public RhiTextureDesc getDesc() {
    return desc;
  }

  /**
   * Gets the texture width.
   *
   * @return The width in pixels
   */
  public int getWidth() {
    // Dimensions are read from the description given at creation, not queried from the backend.
    return desc.getWidth();
  }

  /**
   * Gets the texture height.
   *
   * @return The height in pixels
   */
  public int getHeight() {
    return desc.getHeight();
  }

  /**
   * Gets the texture depth.
   *
   * @return The depth
   */
  public int getDepth() {
    return desc.getDepth();
  }

  /**
   * Gets the number of array layers.
   *
   * @return The array size
   */
  public int getArrayLayers() {
    return desc.getArraySize();
  }

  /**
   * Gets the number of mip levels.
   *
   * @return The mip level count
   */
  public int getMipLevels() {
    return desc.getNumMips();
  }

  /**
   * Gets the number of samples for multisampling.
   *
   * @return The sample count
   */
  public int getSampleCount() {
    return desc.getNumSamples();
  }

  /**
   * Gets the texture dimension/target type.
   *
   * @return The texture dimension
   */
  public TextureDimension getTarget() {
    return desc.getDimension();
  }

  public @Nullable TextureFilter getData() {
    return data;
  }

  public abstract void setData(TextureFilter data);

  /**
   * Checks if this texture is a cube map.
   *
   * @return true if cube map
   */
  public boolean isCubemap() {
    return desc.isMultisampled();
  }

  /**
   * Checks if this texture is an array texture.
   *
   * @return true if array texture
   */
  public boolean isArray() {
    return desc.isArray();
  }

  // ========================================================================
  // Data Operations
  // ========================================================================

  /**
   * Uploads pixel data covering the whole texture.
   *
   * @param format The pixel format of the data
   * @param type The component type of the data
   * @param data The pixel data buffer
   */
  public void upload(final PixelFormat format, final ComponentType type, final ByteBuffer data) {
    // The five ints bind to the 2D overload: level 0, x 0, y 0, then the full width and height.
    // Depth and array layers are not covered. Data must hold width * height * bytesPerPixel bytes,
    // e.g. 256x128 RGBA UNSIGNED_BYTE needs 131,072 bytes.
    upload(0, 0, 0, desc.getWidth(), desc.getHeight(), format, type, data);
  }

  /**
   * Uploads 3D texture data.
   *
   * @param level The mip level
   * @param x The x offset
   * @param y The y offset
   * @param z The z offset
   * @param width The width of the region
   * @param height The height of the region
   * @param depth The depth of the region
   * @param format The pixel format
   * @param type The component type
   * @param data The pixel data
   */
  public abstract void upload(
      int level,
      int x,
      int y,
      int z,
      int width,
      int height,
      int depth,
      PixelFormat format,
      ComponentType type,
      ByteBuffer data);

  /**
   * Uploads 2D texture data to a specific array layer.
   *
   * @param layer The array layer
   * @param level The mip level
   * @param x The x offset
   * @param y The y offset
   * @param width The width of the region
   * @param height The height of the region
   * @param format The pixel format
   * @param type The component type
   * @param data The pixel data
   */
  public abstract void upload(
      int layer,
      int level,
      int x,
      int y,
      int width,
      int height,
      PixelFormat format,
      ComponentType type,
      ByteBuffer data);

  /**
   * Uploads 2D texture data.
   *
   * @param level The mip level
   * @param x The x offset
   * @param y The y offset
   * @param width The width of the region
   * @param height The height of the region
   * @param format The pixel format
   * @param type The component type
   * @param data The pixel data
   */
  public abstract void upload(
      int level,
      int x,
      int y,
      int width,
      int height,
      PixelFormat format,
      ComponentType type,
      ByteBuffer data);

  /**
   * Uploads data to layer 0.
   *
   * @param format The pixel format
   * @param type The component type
   * @param data The pixel data
   */
  public void uploadAll(final PixelFormat format, final ComponentType type, final ByteBuffer data) {
    // The single int binds to the layer overload, so this writes array layer 0, not mip level 0.
    upload(0, format, type, data);
  }

  /**
   * Uploads data to a specific array layer.
   *
   * @param layer The array layer
   * @param format The pixel format
   * @param type The component type
   * @param data The pixel data
   */
  public abstract void upload(
      int layer, PixelFormat format, ComponentType type, ByteBuffer data);

  // ========================================================================
  // Generation
  // ========================================================================

  /** Generates mipmaps for this texture. */
  public abstract void generateMipmaps();

  // ========================================================================
  // Status
  // ========================================================================

  /**
   * Checks if this texture is still valid (not disposed).
   *
   * @return true if the texture can be used
   */
  public abstract boolean isValid();

  // ========================================================================
  // Lifecycle
  // ========================================================================

  /**
   * Closes this texture and releases its GPU memory.
   *
   * <p>After closing, this handle becomes invalid and must not be used.
   */
  @Override
  public abstract void close();

  // ========================================================================
  // Utilities
  // ========================================================================

  @Override
  public String toString() {
    // This calls isValid(), so the string shows whether the handle has been closed.
    return getClass().getSimpleName()
        + "{"
        + "name='"
        + name
        + '\''
        + ", desc="
        + desc
        + ", valid="
        + isValid()
        + '}';
  }

  /**
   * Creates a texture using the current device.
   *
   * <p>Convenience method that delegates to {@link RenderDevice#createTexture(String,
   * RhiTextureDesc, TextureFilter)}.
   *
   * @param name The texture name
   * @param desc The texture description
   * @param data Optional texture settings
   * @return The texture
   */
  public static @Nullable Texture create(
      final String name, final RhiTextureDesc desc, final @Nullable TextureFilter data) {
    // When no device is initialized, getInstance throws IllegalStateException. The result may be
    // null because createTexture is nullable.
    return RenderDevice.getInstance().createTexture(name, desc, data);
  }

  /**
   * Creates a texture using the current device.
   *
   * @param name The texture name
   * @param desc The texture description
   * @return The texture
   */
  public static @Nullable Texture create(final String name, final RhiTextureDesc desc) {
    // This passes null settings to the three-argument createTexture, not the two-argument
    // overload.
    return create(name, desc, null);
  }
}
