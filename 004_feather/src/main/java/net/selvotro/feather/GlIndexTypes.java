package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

/**
 * Utility for converting {@link IndexType} to GL constants.
 * <p>
 * Not a descriptor — works directly with the backend-neutral enum.
 *
 * @see IndexType
 */
public final class GlIndexTypes {

    private GlIndexTypes() {
    }

    /**
     * Convert IndexType enum to OpenGL index type constant.
     *
     * @param indexType The index type enum value
     * @return OpenGL index type constant
     * @throws MatchException if index type is unknown
     */
    public static int toGlIndexType(IndexType indexType) {
        // There is no default branch, so a new IndexType constant stops this switch compiling
        // until it gets a case. A null argument throws NullPointerException.
        return switch (indexType) {
            case UINT8 -> GL11.GL_UNSIGNED_BYTE;
            case UINT16 -> GL11.GL_UNSIGNED_SHORT;
            case UINT32 -> GL11.GL_UNSIGNED_INT;
        };
    }

    /**
     * Convert an OpenGL index type constant to {@link IndexType}.
     *
     * @param glIndexType OpenGL index type constant
     * @return the corresponding IndexType enum value
     */
    public static IndexType fromGlIndexType(int glIndexType) {
        // Inverse of toGlIndexType. Any other GL constant throws IllegalArgumentException.
        return switch (glIndexType) {
            case GL11.GL_UNSIGNED_BYTE -> IndexType.UINT8;
            case GL11.GL_UNSIGNED_SHORT -> IndexType.UINT16;
            case GL11.GL_UNSIGNED_INT -> IndexType.UINT32;
            default -> throw new IllegalArgumentException("Unknown GL index type: " + glIndexType);
        };
    }
}
