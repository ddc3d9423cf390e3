package net.selvotro.feather;

public final class MathHelper {

    public static double PI = Math.PI;

    /**
     * Throws so that even reflective instantiation of this static helper fails.
     */
    private MathHelper() {
        throw new AssertionError();
    }

    /**
     * Interpolates between the given values linearly.
     */
    public static double lerp(final double f, final double a, final double b) {
        // f = 0 gives a, f = 1 gives b, and f outside 0..1 extrapolates. Example: lerp(0.25, 10,
        // 20) = 12.5.
        return a + f * (b - a);
    }

    /**
     * Interpolates between the given values linearly.
     */
    public static float lerp(final float f, final float a, final float b) {
        return a + f * (b - a);
    }

    /**
     * Approximates the reciprocal of the cube root of the given value
     * with two Newton iterations.
     */
    public static float cubeRoot(final float num) {
        // The bit-derived guess is refined by Newton steps for y³ = 1/num. Example: num = 8 stays
        // at the fixed point 0.5. num = 0 divides by zero in the first step and ends as NaN.
        final int i = Float.floatToIntBits(num);
        float cbrt = Float.intBitsToFloat(1419967116 - i / 3);

        cbrt = (2.0f / 3.0f) * cbrt + 1.0f / (3.0f * cbrt * cbrt * num);
        cbrt = (2.0f / 3.0f) * cbrt + 1.0f / (3.0f * cbrt * cbrt * num);

        return cbrt;
    }

    /**
     * Returns the sine of the given value.
     */
    public static float sin(final float value) {
        // Computed in double, then narrowed to float.
        return (float)Math.sin((double)value);
    }

    /**
     * Returns the sine of the given value.
     */
    public static double sin(final double value) {
        return Math.sin(value);
    }

    /**
     * Returns the cosine of the given value.
     */
    public static float cos(final float value) {
        return (float)Math.cos((double)value);
    }

    /**
     * Returns the cosine of the given value.
     */
    public static double cos(final double value) {
        return Math.cos(value);
    }
}
