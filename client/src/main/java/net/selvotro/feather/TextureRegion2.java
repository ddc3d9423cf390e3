package net.selvotro.feather;

public class TextureRegion2 {
    /**
     * Shared instance with public mutable fields, so callers must not write to it.
     */
    public static final TextureRegion2 ZERO = new TextureRegion2(0f, 0f, 0f, 0f);
    public float x, y, width, height;

    public TextureRegion2(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Creates a TextureRegion from pixel coordinates using the specified texture dimensions.
     */
    public static TextureRegion2 fromPixels(int x, int y, int width, int height, int textureWidth, int textureHeight) {
        // Divides pixels by texture size: x=16 and width=16 on a 256-wide texture give 0.0625
        // each. A texture size of 0 yields infinity or NaN.
        return new TextureRegion2(
                (float) x / textureWidth,
                (float) y / textureHeight,
                (float) width / textureWidth,
                (float) height / textureHeight
        );
    }

    /**
     * Creates a TextureRegion from UV coordinates where the region is defined by corner points.
     */
    public static TextureRegion2 fromCorners(float x0, float y0, float x1, float y1) {
        // Corners (0.25, 0.5) to (0.5, 0.75) give width 0.25 and height 0.25. Reversed corners
        // give negative sizes.
        return new TextureRegion2(x0, y0, x1 - x0, y1 - y0);
    }
}
