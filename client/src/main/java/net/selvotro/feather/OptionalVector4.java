/*
 * Holds an optional four-component float vector: empty() returns a shared absent instance, and
 * of() builds a new present one.
 */
package net.selvotro.feather;

public class OptionalVector4 {

    /**
     * Shared absent instance; its components are all 0.
     */
    private static OptionalVector4 EMPTY = new OptionalVector4();
    private final boolean present;
    private final float x;
    private final float y;
    private final float z;
    private final float w;

    public static OptionalVector4 empty() {
        return EMPTY;
    }

    public static OptionalVector4 of(float x, float y, float z, float w) {
        return new OptionalVector4(x,y,z,w);
    }

    /**
     * Only this constructor, reached through of(), sets present to true.
     */
    private OptionalVector4(float x, float y, float z, float w) {
        this.present = true;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    private OptionalVector4() {
        this.present = false;
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.w = 0;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Each component getter returns 0 when the vector is empty instead of failing, so callers
     * check isPresent() first.
     */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }
}
