/*
 * Mutable integer rectangle with public fields and getters, plus a factory that scales normalized
 * texture coordinates to pixels.
 */
package net.selvotro.feather;

public class Rect2i {

    public int x, y, width, height;

    public Rect2i() {
    }

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Each coordinate is multiplied by the pixel size and rounded: for example, x 0.25 on width
     * 256 gives 64, and width 0.1 on 256 gives 25.6, rounded to 26.
     */
    public static Rect2i fromNormalized(TextureRegion2 uv, int width, int height) {
        return new Rect2i(
                Math.round(uv.x * width),
                Math.round(uv.y * height),
                Math.round(uv.width * width),
                Math.round(uv.height * height)
        );
    }

    @Override
    public String toString() {
        return "Rect2i{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

}
