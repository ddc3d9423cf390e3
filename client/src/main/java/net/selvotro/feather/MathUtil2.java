/*
 * Static math helpers: linear interpolation, a bit-level cube-root routine and wrappers that
 * narrow Math trigonometry to float.
 */
package net.selvotro.feather;

public final class MathUtil2 {

    private MathUtil2() {
        throw new AssertionError();
    }

    public static double PI = 3.1415926535897932384626433832795;

    /**
     * Returns start at delta 0 and end at delta 1, and extrapolates outside that range:
     * lerpDouble(1.5, 10, 20) is 25.
     */
    public static double lerpDouble(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static float cbrt(float x) {
        // Seeds y from the integer bits of x, then applies the same refinement step twice. For x
        // of 0, y becomes infinity and then NaN.
        float y = Float.intBitsToFloat(1419967116 - Float.floatToIntBits(x) / 3);
        y = 0.6666667f * y + 1 / (3.0f * y * y * x);
        y = 0.6666667f * y + 1 / (3.0f * y * y * x);
        return y;
    }

    public static float sinF(float f) {
        return (float) Math.sin(f);
    }

    public static double sin(double d) {
        return Math.sin(d);
    }

    public static float cosF(float f) {
        return (float) Math.cos(f);
    }

    public static double cos(double d) {
        return Math.cos(d);
    }

}
