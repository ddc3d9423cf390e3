package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Pixel channel format for pixel data uploads and textures.
 *
 * <p>Specifies the channel layout of pixel data. Must be combined with {@link ComponentType} to
 * fully specify pixel format.
 *
 * <ul>
 *   <li>{@link #R} - Single channel (red)
 *   <li>{@link #RG} - Two channels (red, green)
 *   <li>{@link #RGB} - RGB channels (no alpha)
 *   <li>{@link #RGBA} - RGBA channels
 *   <li>{@link #BGR} - RGB with reversed channel order
 *   <li>{@link #BGRA} - RGBA with reversed channel order
 *   <li>{@link #DEPTH} - Depth channel only
 *   <li>{@link #DEPTH_STENCIL} - Combined depth + stencil channels
 * </ul>
 */
public enum PixelFormat {

  /** Single channel: Red */
  R(1),

  /** Two channels: Red, Green */
  RG(2),

  /** RGB channels without alpha */
  RGB(3),

  /** RGBA channels (full color with alpha) */
  RGBA(4),

  /** RGB with reversed channel order (Blue, Green, Red) */
  BGR(3),

  /** RGBA with reversed channel order (Blue, Green, Red, Alpha) */
  BGRA(4),

  /** Depth channel only */
  DEPTH(1),

  /** Combined depth + stencil channels */
  DEPTH_STENCIL(1);

  /**
   * This is the channel count per pixel, multiplied by the component byte size in
   * getBytesPerPixel.
   */
  private final int componentCount;

  PixelFormat(int componentCount) {
    this.componentCount = componentCount;
  }

  /**
   * Gets the number of components in this format.
   *
   * @return Component count (1-4)
   */
  public int getComponentCount() {
    return componentCount;
  }

  /**
   * Gets the total bytes per pixel for this format + component type combination.
   *
   * @param componentType The component type
   * @return Total bytes per pixel
   */
  public int getBytesPerPixel(ComponentType componentType) {
    // For example, RGBA with UNSIGNED_BYTE gives 4 bytes and RGB with FLOAT gives 12.
    // DEPTH_STENCIL with UNSIGNED_INT_24_8 gives 1 * 4 = 4, the full packed value.
    return componentCount * componentType.getBytesPerComponent();
  }

  /**
   * Gets the recommended alignment (in bytes) for this pixel format.
   *
   * @return Recommended alignment in bytes (1, 2 or 4)
   */
  public int getRecommendedAlignment() {
    // These values suit a row-alignment setting such as GL_UNPACK_ALIGNMENT. For example, a
    // 5-pixel RGB row of bytes is 15 bytes, which a 4-byte alignment would pad to 16.
    return switch (this) {
      case R, DEPTH, DEPTH_STENCIL -> 1;
      case RG -> 2;
      case RGB, BGR -> 1; // 3 components aren't naturally aligned
      case RGBA, BGRA -> 4; // 4 components are naturally aligned
    };
  }

  /**
   * Converts this pixel format to the corresponding OpenGL format enum.
   *
   * @return OpenGL format enum (GL_RGB, GL_RGBA, GL_BGR, GL_BGRA, etc.)
   */
  public int toGlFormat() {
    // The switch has no default, so the compiler requires every constant to be covered, and a new
    // format must add its GL enum here.
    return switch (this) {
      case R -> GL11.GL_RED;
      case RG -> GL30.GL_RG;
      case RGB -> GL11.GL_RGB;
      case RGBA -> GL11.GL_RGBA;
      case BGR -> GL12.GL_BGR;
      case BGRA -> GL12.GL_BGRA;
      case DEPTH -> GL11.GL_DEPTH_COMPONENT;
      case DEPTH_STENCIL -> GL30.GL_DEPTH_STENCIL;
    };
  }
}
