package net.selvotro.feather;

/**
 * A rectangle of a texture image, stored as fractions of the image size.
 */
public class RegionSpec {
	public final float x;
	public final float y;
	public final float width;
	public final float height;

	private RegionSpec(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Pixel bounds in an image of imageWidth by imageHeight; a negative size runs the other way.
	 */
	public static RegionSpec of(int x, int y, int width, int height, int imageWidth, int imageHeight) {
		return new RegionSpec((float) x / imageWidth, (float) y / imageHeight, (float) width / imageWidth, (float) height / imageHeight);
	}
}
