/*
 * Holds four corner radii that cannot change after construction. They come from one radius for
 * every corner, from per-corner flags, or from four explicit values through of. equals compares
 * the four values with Float.compare, and hashCode combines the same four floats so it agrees with
 * equals.
 */
package net.selvotro.feather;

public class CornerRadii {
    /**
     * This matches the value the flag constructor gives each flagged corner, so a flagged corner
     * equals this constant.
     */
    public static final float MAX_RADIUS = Float.MAX_VALUE;

    public final float topLeft;
    public final float topRight;
    public final float bottomRight;
    public final float bottomLeft;

    public CornerRadii(float radius) {
        this.topLeft = radius;
        this.topRight = radius;
        this.bottomRight = radius;
        this.bottomLeft = radius;
    }

    /**
     * Each flag picks Float.MAX_VALUE, the largest possible radius, or 0.
     */
    public CornerRadii(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.topLeft = topLeft ? Float.MAX_VALUE : 0f;
        this.topRight = topRight ? Float.MAX_VALUE : 0f;
        this.bottomRight = bottomRight ? Float.MAX_VALUE : 0f;
        this.bottomLeft = bottomLeft ? Float.MAX_VALUE : 0f;
    }

    /**
     * Arguments run clockwise from the top-left corner.
     */
    public static CornerRadii of(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new CornerRadii(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * Negative radii count as zero here.
     */
    public boolean isZero() {
        // NaN <= 0f is false, so a single NaN corner makes this return false.
        return this.topLeft <= 0f && this.topRight <= 0f && this.bottomRight <= 0f && this.bottomLeft <= 0f;
    }

    /**
     * This is private, so four distinct values can only be passed in through of; the public float
     * constructor takes one radius.
     */
    private CornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CornerRadii)) {
            return false;
        }
        CornerRadii other = (CornerRadii) obj;
        // Float.compare treats NaN as equal to NaN and tells 0f apart from -0f. Two instances that
        // both pass isZero can therefore still be unequal, for example one with -0f corners and
        // one with 0f corners.
        return Float.compare(topLeft, other.topLeft) == 0
                && Float.compare(topRight, other.topRight) == 0
                && Float.compare(bottomRight, other.bottomRight) == 0
                && Float.compare(bottomLeft, other.bottomLeft) == 0;
    }

    @Override
    public int hashCode() {
        return FunctionUtils.hashFloats(topLeft, topRight, bottomRight, bottomLeft);
    }
}
