/*
 * Immutable four-edge margins, built from one value for every edge or from flags where true means
 * UNBOUNDED and false means zero. hashCode combines all four values.
 */
package net.selvotro.feather;

public class Margin4f {

    public static final float UNBOUNDED = Float.MAX_VALUE;

    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public Margin4f(float margin) {
        this.left = margin;
        this.top = margin;
        this.right = margin;
        this.bottom = margin;
    }

    /**
     * The parameter order is left, top, bottom, right, which differs from the fields' left, top,
     * right, bottom order.
     */
    public Margin4f(boolean left, boolean top, boolean bottom, boolean right) {
        this.left = left ? UNBOUNDED : 0f;
        this.top = top ? UNBOUNDED : 0f;
        this.bottom = bottom ? UNBOUNDED : 0f;
        this.right = right ? UNBOUNDED : 0f;
    }

    private Margin4f(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public int hashCode() {
        return Functions.hashFloats(left, top, right, bottom);
    }

}
