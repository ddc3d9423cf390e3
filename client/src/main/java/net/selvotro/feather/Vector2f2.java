/*
 * Mutable two-float vector with public x and y, which also serves as a width/height extent and a
 * scale listener. Most instance methods change this vector and return it for chaining. The static
 * helpers either write into a given dest or allocate a new vector when dest is null.
 */
package net.selvotro.feather;

import java.io.Serializable;

public class Vector2f2 extends Vector2 implements Serializable, ScaleListener, FloatExtents {

    private static final long SERIAL_VERSION = 1L;

    /**
     * Public, and changed directly by the arithmetic and the scale callbacks; getWidth and
     * getHeight read them back.
     */
    public float x, y;

    /**
     * Constructor
     */
    public Vector2f2() {
        super();
    }

    public Vector2f2(FloatExtents src) {
        // Copies the width into x and the height into y.
        setFrom(src);
    }

    /**
     * Constructor
     */
    public Vector2f2(float x, float y) {
        setXY(x, y);
    }


    /**
     * Set
     *
     * @return this
     */
    public Vector2f2 setXY(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2f2 copy() {
        // A new instance with the same components, so later changes to one do not affect the
        // other.
        Vector2f2 copy = new Vector2f2(this.x, this.y);
        return copy;
    }

    public Vector2f2 setFrom(FloatExtents src) {
        this.x = src.getWidth();
        this.y = src.getHeight();
        return this;
    }

    @Override
    public float getScaleY() {
        // Returns the squared length: for example, 3,4 gives 25, not 5.
        return x * x + y * y;
    }

    public Vector2f2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2f2 normalize(Vector2f2 dest) {
        // Both components are divided by getScaleX(); a null dest creates a new vector, otherwise
        // dest is overwritten and returned.
        float l = getScaleX();
        if (dest == null)
            dest = new Vector2f2(x / l, y / l);
        else
            dest.setXY(x / l, y / l);
        return dest;
    }

    public static float dot(Vector2f2 left, Vector2f2 right) {
        return left.x * right.x + left.y * right.y;
    }

    public static float cross(Vector2f2 left, Vector2f2 right) {
        // The z component of the 3D cross product, positive when right lies counter-clockwise from
        // left; for example, (1,0) and (0,1) give 1.
        return left.x * right.y - right.x * left.y;
    }

    public static float angle(Vector2f2 a, Vector2f2 b) {
        // The cosine is clamped to [-1, 1] because rounding can push it slightly outside that
        // range, where Math.acos returns NaN.
        float dls = dot(a, b) / (a.getScaleX() * b.getScaleX());
        if (dls < -1f)
            dls = -1f;
        else if (dls > 1f)
            dls = 1f;
        return (float) Math.acos(dls);
    }

    public static Vector2f2 add(Vector2f2 left, Vector2f2 right, Vector2f2 dest) {
        if (dest == null)
            return new Vector2f2(left.x + right.x, left.y + right.y);
        else {
            dest.setXY(left.x + right.x, left.y + right.y);
            return dest;
        }
    }

    public static Vector2f2 sum(Vector2f2 left, Vector2f2 right) {
        return new Vector2f2(left.x + right.x, left.y + right.y);
    }

    public static Vector2f2 subtract(Vector2f2 left, Vector2f2 right, Vector2f2 dest) {
        if (dest == null)
            return new Vector2f2(left.x - right.x, left.y - right.y);
        else {
            dest.setXY(left.x - right.x, left.y - right.y);
            return dest;
        }
    }

    public static Vector2f2 difference(Vector2f2 left, Vector2f2 right) {
        return new Vector2f2(left.x - right.x, left.y - right.y);
    }

    public Vector2f2 scaled(float k) {
        // Unlike scaleSelf and scale, this leaves the vector unchanged and returns a new one.
        Vector2f2 ret = new Vector2f2(this.x, this.y);
        ret.x *= k;
        ret.y *= k;
        return ret;
    }

    public Vector2f2 scaleSelf(float k) {
        this.x *= k;
        this.y *= k;
        return this;
    }

    public static Vector2f2 perpendicular(Vector2f2 p1, Vector2f2 p2, Vector2f2 dest) {
        // Writes p1 minus p2 into dest or a new vector, then swaps it to (-y, x), a quarter turn
        // counter-clockwise, so (2,0) becomes (0,2) before normalize is called on it.
        Vector2f2 diff = subtract(p1, p2, dest);
        float temp = diff.x;
        diff.x = -diff.y;
        diff.y = temp;
        diff = (Vector2f2) diff.normalize();
        return diff;
    }

    @Override
    public Vector2 scale(float scale) {
        this.x *= scale;
        this.y *= scale;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(64);
        sb.append("Vector2f[").append(this.x).append(", ").append(this.y).append(']');
        return sb.toString();
    }

    @Override
    public final float getWidth() {
        return this.x;
    }

    @Override
    public final float getHeight() {
        return this.y;
    }

    @Override
    public final void onScaleStart(float x) {
        // Only x is set here, and onScaleEnd sets only y.
        this.x = x;
    }

    @Override
    public final void onScaleEnd(float y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Vector2f2 other = (Vector2f2) obj;
        // Components are compared with ==, so 0f and -0f count as equal, and a vector with a NaN
        // component never equals another.
        if (this.x == other.x) {
            if (this.y == other.y)
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Negative zero is mapped to 0f before hashing, so vectors that differ only in the sign of
        // zero get the same hash, matching equals.
        int h = Float.floatToIntBits(this.x == 0f ? 0f : this.x);
        return 31 * h + Float.floatToIntBits(this.y == 0f ? 0f : this.y);
    }
}
