package net.selvotro.feather;

/**
 * The four texture targets: 1D, 2D, 3D and rectangle.
 */
public enum TextureTarget {
	TEXTURE_1D,
	TEXTURE_2D,
	TEXTURE_3D,
	TEXTURE_RECTANGLE
}
