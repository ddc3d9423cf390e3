package net.selvotro.feather;

public interface TextureRegion {

    /**
     * Returns a region that covers the entire texture.
     */
    static TextureRegion fullRegion() {
        return RegionBounds.FULL;
    }

    /**
     * Create a region from an origin and a size in pixels.
     *
     * @param srcX src origin X
     * @param srcY src origin Y
     * @param srcW src size X
     * @param srcH src size Y
     */
    static TextureRegion regionFromSize(int srcX, int srcY, int srcW, int srcH) {
        // Converts to exclusive end bounds. For example, (8, 8, 16, 16) gives x1=24 and y1=24.
        return new RegionBounds(srcX, srcY, srcX + srcW, srcY + srcH, false);
    }

    /**
     * Create a region from absolute pixel bounds.
     *
     * @param x0 first X bound in pixels
     * @param y0 first Y bound in pixels
     * @param x1 second X bound in pixels
     * @param y1 second Y bound in pixels
     */
    static TextureRegion regionFromBounds(int x0, int y0, int x1, int y1) {
        // Stored as given; range is checked only when the command executes.
        return new RegionBounds(x0, y0, x1, y1, false);
    }
}
