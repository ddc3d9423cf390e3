package net.selvotro.feather;

/**
 * A width, height and depth in texels, such as the block size of a texture format.
 */
public record Extent3D(int width, int height, int depth) {

    /**
     * A two-dimensional extent: the depth is 1.
     */
    public static Extent3D of(int width, int height) {
        return new Extent3D(width, height, 1);
    }

    public static Extent3D of(int width, int height, int depth) {
        return new Extent3D(width, height, depth);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getDepth() {
        return this.depth;
    }
}
