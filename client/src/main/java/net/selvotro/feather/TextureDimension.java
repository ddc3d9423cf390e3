/*
 * Lists the supported texture shapes, each tagged with an integer target that toGlTarget returns.
 * Converts in both directions between these shapes, those integers and TextureTarget2 values. The
 * shape predicates here are the ones RhiTextureDesc.isValid relies on.
 */
package net.selvotro.feather;

public enum TextureDimension {
    TEXTURE_2D(3553),
    TEXTURE_2D_ARRAY(35866),
    TEXTURE_3D(32879),
    TEXTURE_CUBE(34067),
    TEXTURE_CUBE_ARRAY(36873);

    private final int glTarget;

    TextureDimension(int glTarget) {
        this.glTarget = glTarget;
    }

    public int toGlTarget() {
        return glTarget;
    }

    public TextureTarget2 toBindingType() {
        return switch (this) {
            case TEXTURE_2D -> TextureTarget2.TEXTURE_2D;
            case TEXTURE_2D_ARRAY -> TextureTarget2.TEXTURE_2D_ARRAY;
            case TEXTURE_3D -> TextureTarget2.TEXTURE_3D;
            case TEXTURE_CUBE -> TextureTarget2.TEXTURE_CUBE_MAP;
            case TEXTURE_CUBE_ARRAY -> TextureTarget2.TEXTURE_CUBE_MAP_ARRAY;
        };
    }

    /**
     * Six for both cube and cube array, one for every other shape.
     */
    public int getRequiredFaceCount() {
        return isCube() ? 6 : 1;
    }

    public boolean isArray() {
        return this == TEXTURE_2D_ARRAY || this == TEXTURE_CUBE_ARRAY;
    }

    public boolean is3D() {
        return this == TEXTURE_3D;
    }

    public boolean isCube() {
        return this == TEXTURE_CUBE || this == TEXTURE_CUBE_ARRAY;
    }

    /**
     * Scans all constants in order; an integer matching none of them throws
     * IllegalArgumentException instead of returning null.
     */
    public static TextureDimension fromGlTarget(int glTarget) {
        for (TextureDimension t : values()) {
            if (t.glTarget == glTarget) return t;
        }
        throw new IllegalArgumentException("Unsupported GL target: " + glTarget);
    }

    /**
     * Inverse of toBindingType; any TextureTarget2 value outside these five throws
     * IllegalArgumentException.
     */
    public static TextureDimension fromBindingType(TextureTarget2 bindingType) {
        return switch (bindingType) {
            case TEXTURE_2D -> TEXTURE_2D;
            case TEXTURE_2D_ARRAY -> TEXTURE_2D_ARRAY;
            case TEXTURE_3D -> TEXTURE_3D;
            case TEXTURE_CUBE_MAP -> TEXTURE_CUBE;
            case TEXTURE_CUBE_MAP_ARRAY -> TEXTURE_CUBE_ARRAY;
            default -> throw new IllegalArgumentException("Unsupported binding type: " + bindingType);
        };
    }
}
