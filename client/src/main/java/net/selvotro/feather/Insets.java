/*
 * Immutable per-side float values, built either uniformly or from four flags where true means
 * Float.MAX_VALUE (MAX) and false means 0.
 */
package net.selvotro.feather;

import java.util.Objects;

public class Insets {
    public static final float MAX = Float.MAX_VALUE;
    public final float top;
    public final float right;
    public final float bottom;
    public final float left;

    public Insets(float all) {
        this.top = all;
        this.right = all;
        this.bottom = all;
        this.left = all;
    }

    /**
     * Parameters come as top, right, left, bottom, unlike the field order top, right, bottom,
     * left, so callers must pass left third.
     */
    public Insets(boolean top, boolean right, boolean left, boolean bottom) {
        this.top = top ? Float.MAX_VALUE : 0.0f;
        this.right = right ? Float.MAX_VALUE : 0.0f;
        this.left = left ? Float.MAX_VALUE : 0.0f;
        this.bottom = bottom ? Float.MAX_VALUE : 0.0f;
    }

    private Insets(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.top, this.right, this.bottom, this.left);
    }
}
