package net.selvotro.feather;

/**
 * The type of a texture view or of a sampler binding: how the shader addresses the image.
 */
public enum ImageTargetType {
    TYPE_1D,
    TYPE_2D,
    TYPE_3D,
    TYPE_RECTANGLE,
    TYPE_CUBE,
    TYPE_1D_ARRAY,
    TYPE_2D_ARRAY,
    TYPE_CUBE_ARRAY
}
