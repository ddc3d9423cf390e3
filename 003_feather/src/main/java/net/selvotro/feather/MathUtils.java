/*
 * Static float and double helpers for clamping, interpolation, angle wrapping, power-of-two
 * rounding, triangle normals and text dumps of matrices and vectors. None of the methods keeps
 * state between calls. The normal helpers write into a caller-supplied Vector3, and the matrix
 * formatters read column-major data and pad each column to its widest entry.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;
import java.text.DecimalFormat;

import org.joml.Matrix4f;

public final class MathUtils {

    /**
     * Throws so that even a reflective call cannot create an instance of this static-only class.
     */
    private MathUtils() {
        throw new AssertionError();
    }

    public static float max3(float a, float b, float c) {
        return Math.max(Math.max(a, b), c);
    }

    public static float min3(float a, float b, float c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * If min exceeds max the result is always min: clampInt(5, 10, 0) gives Math.max(10,
     * Math.min(0, 5)) = 10.
     */
    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A NaN input stays NaN, because Math.min and Math.max propagate NaN.
     */
    public static float saturate(float value) {
        return clamp(value, 0, 1);
    }

    /**
     * Delta outside 0 to 1 extrapolates; lerp(0.25, 10, 20) = 10 + 0.25 * 10 = 12.5.
     */
    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerpDouble(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /**
     * Inverts lerp for the start value: with delta 0.5, result 15 and end 20 it gives (15 - 10) /
     * 0.5 = 10, and lerp(0.5, 10, 20) is indeed 15. Delta 1 divides by zero.
     */
    public static float solveLerpStart(float delta, float result, float end) {
        return (result - delta * end) / (1 - delta);
    }

    /**
     * Expects a as x0, y0, x1, y1, changes it in place and returns the same array. The centers are
     * read before any write, then each corner is treated as a lerp result toward the center and
     * moved back to its start. This scales the box by 1 / (1 - scale): [0, 0, 10, 10] with scale
     * 0.5 becomes [-5, -5, 15, 15].
     */
    public static float[] scaleAroundCenter(float[] a, float scale) {
        float center_x = (a[0] + a[2]) / 2f;
        float center_y = (a[1] + a[3]) / 2f;
        a[0] = solveLerpStart(scale, a[0], center_x);
        a[2] = solveLerpStart(scale, a[2], center_x);
        a[1] = solveLerpStart(scale, a[1], center_y);
        a[3] = solveLerpStart(scale, a[3], center_y);
        return a;
    }

    /**
     * Takes the shorter way round: start 350 and end 10 give a wrapped difference of 20, so delta
     * 0.5 yields 360; the result itself is not wrapped.
     */
    public static float lerpAngle(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float wrapDegrees(float value) {
        // Java's % keeps the dividend's sign, so h lies in (-360, 360) before the two corrections
        // bring it into [-180, 180): 540 becomes 180 and then -180, and -190 becomes 170.
        float h = value % 360.0F;

        if (h >= 180.0F)
            h -= 360.0F;

        if (h < -180.0F)
            h += 360.0F;

        return h;
    }

    public static boolean nearlyEquals(double a, double b, double epsilon) {
        // Strict comparison, so epsilon 0 never matches and any NaN operand returns false.
        return Math.abs(a - b) < epsilon;
    }

    /**
     * Decrementing first keeps exact powers unchanged, then the shifts copy the top set bit into
     * every lower bit. For example, 5 becomes 4 (100), smears to 7 (111) and returns 8, while 8
     * returns 8. Input 0 returns 0, and any input above 2^30 overflows to Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int a) {
        a--;
        a |= a >> 1;
        a |= a >> 2;
        a |= a >> 4;
        a |= a >> 8;
        a |= a >> 16;
        a++;
        return a;
    }

    public static float fusedMultiplyAdd(float a, float b, float c) {
        return Math.fma(a, b, c);
    }

    /**
     * Computes the normal vector from two edge vectors u (ux, uy, uz) and v (vx, vy, vz).
     * Avoids allocations by writing to the provided output vector.
     *
     * @param n  Output vector where the normal will be stored
     */
    public static void computeNormal(float ux, float uy, float uz,
                                     float vx, float vy, float vz,
                                     Vector3 n) {
        // Compute the cross product of the edge vectors (v × u)
        float crossX = vy * uz - vz * uy;
        float crossY = vz * ux - vx * uz;
        float crossZ = vx * uy - vy * ux;

        // Compute the length of the cross product vector
        float length = (float) Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);

        // Parallel or zero-length edges give a near-zero cross product; below this threshold the
        // normal falls back to +Z, so the output is unit length in both branches.
        if (length > 1e-6f) {
            // Normalize the cross product vector
            float invLength = 1.0f / length;
            n.x = crossX * invLength;
            n.y = crossY * invLength;
            n.z = crossZ * invLength;
        } else {
            // Handle degenerate case
            n.x = 0.0f;
            n.y = 0.0f;
            n.z = 1.0f;
        }
    }

    /**
     * Computes the normal vector of a triangle with vertices (x0, y0, z0), (x1, y1, z1) and (x2, y2, z2).
     * Avoids allocations by writing to the provided output vector.
     *
     * @param n  Output vector where the normal will be stored
     */
    public static void computeTriangleNormal(float x0, float y0, float z0,
                                             float x1, float y1, float z1,
                                             float x2, float y2, float z2,
                                             Vector3 n) {
        // Compute edge vectors u and v
        float ux = x1 - x0, uy = y1 - y0, uz = z1 - z0;
        float vx = x2 - x0, vy = y2 - y0, vz = z2 - z0;

        // Compute the normal vector
        computeNormal(ux, uy, uz, vx, vy, vz, n);
    }

    /**
     * Returns a formatted string representation of a matrix.
     */
    public static String toFormattedString(float[] a, int rows, int cols, int fractionDigits) {
        // A DecimalFormat built this way uses the default locale, so the decimal separator can be
        // a comma; equal minimum and maximum fraction digits give every value the same number of
        // decimals.
        var formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setGroupingUsed(false);

        int[] sizes = new int[cols];
        for (int c = 0; c < cols; ++c) {
            boolean hasNegative = false;
            for (int r = 0; r < rows; ++r) {
                // Reads column-major, index c * rows + r, which matches the layout
                // Matrix4f.get(float[]) writes.
                if (a[c * rows + r] < 0.0f) {
                    hasNegative = true;
                    break;
                }
            }
            for (int r = 0; r < rows; ++r) {
                float val = a[c * rows + r];
                int size = formatter.format(val).length();
                // Non-negative values in a column that has a negative get one extra character, as
                // if reserving a sign slot: a column holding -1.00 and 10.00 measures 5 and 6, so
                // it is padded to 6.
                if (val >= 0.0f && hasNegative) {
                    ++size;
                }
                sizes[c] = Math.max(sizes[c], size);
            }
        }

        StringBuilder str = new StringBuilder();
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                float val = a[c * rows + r];
                String fmt = formatter.format(val);
                // Right-aligns each entry to its column width and follows it with one space,
                // including after the last column.
                str.append(String.format("%" + sizes[c] + "s ", fmt));
            }
            str.append(System.lineSeparator());
        }
        return str.toString();
    }


    /**
     * Returns a formatted string representation of a matrix.
     */
    public static String bufferToFormattedString(FloatBuffer buf, int rows, int cols, int fractionDigits) {
        // All reads use absolute get(index), so the buffer must hold rows * cols floats from index
        // 0, and its position is left at 0 by the rewind.
        buf.rewind();
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setGroupingUsed(false);

        int[] sizes = new int[cols];
        for (int c = 0; c < cols; ++c) {
            boolean hasNegative = false;
            for (int r = 0; r < rows; ++r) {
                if (buf.get(c * rows + r) < 0.0f) {
                    hasNegative = true;
                    break;
                }
            }
            for (int r = 0; r < rows; ++r) {
                float val = buf.get(c * rows + r);
                int size = formatter.format(val).length();
                if (val >= 0.0f && hasNegative) {
                    ++size;
                }
                sizes[c] = Math.max(sizes[c], size);
            }
        }

        StringBuilder str = new StringBuilder();
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                float val = buf.get(c * rows + r);
                String fmt = formatter.format(val);
                str.append(String.format("%" + sizes[c] + "s ", fmt));
            }
            str.append(System.lineSeparator());
        }
        return str.toString();
    }

    /**
     * Converts a Matrix4f to a string with aligned columns for easier viewing.
     *
     * @param matrix The matrix to convert.
     * @param precision The number of decimal places to include.
     * @return A well-formatted string representation of the matrix.
     */
    public static String matrixToString(Matrix4f matrix, int precision) {
        return MathUtils.toFormattedString(matrix.get(new float[16]), 4, 4, precision);
    }

    /**
     * Builds a new formatter per call; vec2ToString(1.5f, -2f, 2) gives (1.50, -2.00) where the
     * locale uses a period as separator.
     */
    public static String vec2ToString(float x, float y, int fractionDigits) {
        var formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setGroupingUsed(false);

        String xStr = formatter.format(x);
        String yStr = formatter.format(y);

        return String.format("(%s, %s)", xStr, yStr);
    }

    public static String vec3ToString(float x, float y, float z, int fractionDigits) {
        var formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setGroupingUsed(false);

        String xStr = formatter.format(x);
        String yStr = formatter.format(y);
        String zStr = formatter.format(z);

        return String.format("(%s, %s, %s)", xStr, yStr, zStr);
    }

    public static String vec4ToString(float x, float y, float z, float w, int fractionDigits) {
        var formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setGroupingUsed(false);

        String xStr = formatter.format(x);
        String yStr = formatter.format(y);
        String zStr = formatter.format(z);
        String wStr = formatter.format(w);

        return String.format("(%s, %s, %s, %s)", xStr, yStr, zStr, wStr);
    }
}
