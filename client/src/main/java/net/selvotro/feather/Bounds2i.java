/*
 * Immutable integer rectangle stored as two corners, (x0, y0) and (x1, y1); width and height are
 * their differences and go negative if the second corner lies before the first.
 */
package net.selvotro.feather;

public class Bounds2i {
    public final int x0, y0;
    public final int x1, y1;

    public Bounds2i(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public int width() {
        return x1 - x0;
    }

    public int height() {
        return y1 - y0;
    }

    /**
     * Converts origin plus size to corners, e.g. ofSize(10, 20, 30, 40) gives x1 = 40, y1 = 60.
     */
    public static Bounds2i ofSize(int x, int y, int width, int height) {
        return new Bounds2i(x, y, x + width, y + height);
    }

    @Override
    public String toString() {
        return "Bounds2i{" +
                "x0=" + x0 +
                ", y0=" + y0 +
                ", x1=" + x1 +
                ", y1=" + y1 +
                '}';
    }
}
