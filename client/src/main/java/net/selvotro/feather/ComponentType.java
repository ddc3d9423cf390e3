package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Per-channel component type for pixel data.
 *
 * <p>Specifies the byte size of each color channel. Combined with {@link PixelFormat} to fully
 * specify pixel data layout.
 *
 * <p>Integer types include: {@link #UNSIGNED_BYTE}, {@link #BYTE}, {@link #UNSIGNED_SHORT}, {@link
 * #SHORT}, {@link #UNSIGNED_INT}, {@link #INT}
 *
 * <p>Floating-point types include: {@link #FLOAT}
 *
 * <p>Packed depth/stencil formats: {@link #UNSIGNED_INT_24_8}, {@link
 * #FLOAT_32_UNSIGNED_INT_24_8_REV}.
 */
public enum ComponentType {

  /** 8-bit unsigned integer [0, 255] */
  UNSIGNED_BYTE(1),

  /** 8-bit signed integer [-128, 127] */
  BYTE(1),

  /** 16-bit unsigned integer [0, 65535] */
  UNSIGNED_SHORT(2),

  /** 16-bit signed integer [-32768, 32767] */
  SHORT(2),

  /** 32-bit unsigned integer */
  UNSIGNED_INT(4),

  /** 32-bit signed integer */
  INT(4),

  /** 32-bit IEEE 754 float */
  FLOAT(4),

  /** 32-bit packed: 24-bit depth, 8-bit stencil */
  UNSIGNED_INT_24_8(4),

  /** 64-bit packed: 32-bit float depth, 24 unused bits, 8-bit stencil */
  FLOAT_32_UNSIGNED_INT_24_8_REV(8);

  /**
   * For packed types this is the size of the whole packed value: 4 for UNSIGNED_INT_24_8 and 8 for
   * the REV type. Combined with a one-channel format, getBytesPerPixel then returns the full
   * packed pixel size.
   */
  private final int bytesPerComponent;

  ComponentType(int bytesPerComponent) {
    this.bytesPerComponent = bytesPerComponent;
  }

  /**
   * Gets the byte size of a single component of this type.
   *
   * @return Bytes per component
   */
  public int getBytesPerComponent() {
    return bytesPerComponent;
  }

  /**
   * Converts this component type to the corresponding OpenGL enum value.
   *
   * @return OpenGL enum for the component type
   */
  public int getGlEnum() {
    // The switch has no default, so a new constant fails to compile until it is mapped. The two
    // packed depth-stencil types need GL30 constants.
    return switch (this) {
      case UNSIGNED_BYTE -> GL11.GL_UNSIGNED_BYTE;
      case BYTE -> GL11.GL_BYTE;
      case UNSIGNED_SHORT -> GL11.GL_UNSIGNED_SHORT;
      case SHORT -> GL11.GL_SHORT;
      case UNSIGNED_INT -> GL11.GL_UNSIGNED_INT;
      case INT -> GL11.GL_INT;
      case FLOAT -> GL11.GL_FLOAT;
      case UNSIGNED_INT_24_8 -> GL30.GL_UNSIGNED_INT_24_8;
      case FLOAT_32_UNSIGNED_INT_24_8_REV -> GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV;
    };
  }
}
