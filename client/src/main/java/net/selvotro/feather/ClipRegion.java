/*
 * Factories for clip rectangles; ofSize turns a size into end bounds, so ofSize(10, 20, 30, 40)
 * gives bounds (10, 20, 40, 60).
 */
package net.selvotro.feather;

public interface ClipRegion {
    static ClipRegion getUnbounded() {
        return TextureRegion4.FULL;
    }

    static ClipRegion ofSize(int x, int y, int width, int height) {
        return new TextureRegion4(x, y, x + width, y + height, false);
    }

    static ClipRegion ofBounds(int u1, int v1, int u2, int v2) {
        return new TextureRegion4(u1, v1, u2, v2, false);
    }
}
