package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

/**
 * Utility for converting {@link PrimitiveType} to GL primitive constants.
 * <p>
 * Not a descriptor — works directly with the backend-neutral enum.
 *
 * @see PrimitiveType
 */
public final class GlPrimitiveTypes {

  private GlPrimitiveTypes() {
  }

  /**
   * Convert PrimitiveType enum to OpenGL primitive type constant.
   *
   * @param type The primitive type enum value
   * @return OpenGL primitive type constant
   * @throws MatchException if primitive type is unknown
   */
  public static int toGlPrimitive(PrimitiveType type) {
    // Exhaustive over PrimitiveType with no default. A new constant needs a case here and in
    // fromGlPrimitive to keep the two directions matching. Null throws NullPointerException.
    return switch (type) {
      case POINTS -> GL11.GL_POINTS;
      case LINES -> GL11.GL_LINES;
      case LINE_STRIP -> GL11.GL_LINE_STRIP;
      case LINE_LOOP -> GL11.GL_LINE_LOOP;
      case TRIANGLES -> GL11.GL_TRIANGLES;
      case TRIANGLE_STRIP -> GL11.GL_TRIANGLE_STRIP;
      case TRIANGLE_FAN -> GL11.GL_TRIANGLE_FAN;
    };
  }

  /**
   * Convert an OpenGL primitive type constant to {@link PrimitiveType}.
   *
   * @param glPrimitive OpenGL primitive type constant
   * @return the corresponding PrimitiveType enum value
   */
  public static PrimitiveType fromGlPrimitive(int glPrimitive) {
    // Inverse of toGlPrimitive for the seven listed constants; case order does not matter. Any
    // other GL value throws IllegalArgumentException.
    return switch (glPrimitive) {
      case GL11.GL_POINTS -> PrimitiveType.POINTS;
      case GL11.GL_LINES -> PrimitiveType.LINES;
      case GL11.GL_LINE_LOOP -> PrimitiveType.LINE_LOOP;
      case GL11.GL_LINE_STRIP -> PrimitiveType.LINE_STRIP;
      case GL11.GL_TRIANGLES -> PrimitiveType.TRIANGLES;
      case GL11.GL_TRIANGLE_STRIP -> PrimitiveType.TRIANGLE_STRIP;
      case GL11.GL_TRIANGLE_FAN -> PrimitiveType.TRIANGLE_FAN;
      default -> throw new IllegalArgumentException("Unknown GL primitive type: " + glPrimitive);
    };
  }
}
