package net.selvotro.feather;

import java.nio.FloatBuffer;
import java.text.NumberFormat;
import java.util.Locale;

import org.joml.Matrix4f;

public final class MathUtils
{

    /**
     * Throws rather than staying empty, so even a reflective call cannot produce an instance.
     */
    private MathUtils() { throw new AssertionError(); }

    /**
     * Returns the maximum of the three specified float
     * values.
     *
     * @param a an argument.
     * @param b another argument.
     * @param c another argument.
     * @return the largest of {@code a}, {@code b},
     *         and {@code c}.
     * @see Math#max(float, float)
     */
    public static float max3(float a, float b, float c)
    {
        return Math.max(Math.max(a, b), c);
    }

    /**
     * Returns the minimum of the three specified float
     * values.
     *
     * @param a an argument.
     * @param b another argument.
     * @param c another argument.
     * @return the smallest of {@code a}, {@code b},
     *         and {@code c}.
     * @see Math#min(float, float)
     */
    public static float min3(float a, float b, float c)
    {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * Returns the first parameter clamped within the interval defined
     * by the second and third parameters where min &lt;= max must hold.
     *
     * @param val a value to force within [{@code min}, {@code max}].
     * @param min lower limit.
     * @param max upper limit.
     * @return the clamped value.
     *
     * @see Math#max(int, int)
     * @see Math#min(int, int)
     */
    public static int clampInt(int val, int min, int max)
    {
        // Math.max is applied last, so min wins when min > max. For example, clampInt(5, 10, 0)
        // returns 10.
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Returns the first parameter clamped within the interval defined
     * by the second and third parameters where min &lt;= max must hold.
     *
     * @param val a value to force within [{@code min}, {@code max}].
     * @param min lower limit.
     * @param max upper limit.
     * @return the clamped value.
     *
     * @see Math#max(float, float)
     * @see Math#min(float, float)
     */
    public static float clampFloat(float val, float min, float max)
    {
        // A NaN val passes through Math.min and Math.max as NaN, so the result is NaN rather than
        // either bound.
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Returns the first parameter clamped within the interval defined
     * by the second and third parameters where min &lt;= max must hold.
     *
     * @param val a value to force within [{@code min}, {@code max}].
     * @param min lower limit.
     * @param max upper limit.
     * @return the clamped value.
     *
     * @see Math#max(double, double)
     * @see Math#min(double, double)
     */
    public static double clampDouble(double val, double min, double max)
    {
        return Math.max(min, Math.min(max, val));
    }

    public static float saturate(float val)
    {
        // NaN stays NaN, as in clampFloat. Every other value lands in [0, 1].
        return clampFloat(val, 0.0f, 1.0f);
    }

    public static float lerp(float t, float start, float end)
    {
        // t is not clamped: t = 2 with start 1 and end 3 gives 5. Float rounding can make the
        // result at t = 1 differ slightly from end.
        return start + t * (end - start);
    }

    public static double lerpDouble(double t, double start, double end)
    {
        return start + t * (end - start);
    }

    public static float inverseLerp(float delta, float start, float end)
    {
        // Solves lerp(delta, x, end) == start for x. With delta 0.5, start 0 and end 1 it gives
        // -1, and lerp(0.5, -1, 1) is 0. A delta of 1 divides by zero.
        return (start - delta * end) / (1.0f - delta);
    }

    /**
     * Works in place on uvs[0..3] as (u0, v0, u1, v1) and returns the same array. Fewer than four
     * entries throws ArrayIndexOutOfBoundsException.
     */
    public static float[] shrinkUvs(float[] uvs, float delta)
    {
        // Both centres are taken before any write, so all four edges use the original centres.
        float centerU = (uvs[0] + uvs[2]) / 2.0f;
        float centerV = (uvs[1] + uvs[3]) / 2.0f;

        // Each edge becomes the value that, moved delta of the way to the centre, lands on the old
        // edge. With u0 0, u1 1 and delta 0.5 the range becomes -0.5 to 1.5.
        uvs[0] = inverseLerp(delta, uvs[0], centerU);
        uvs[2] = inverseLerp(delta, uvs[2], centerU);

        uvs[1] = inverseLerp(delta, uvs[1], centerV);
        uvs[3] = inverseLerp(delta, uvs[3], centerV);

        return uvs;
    }

    /**
     * The difference is wrapped first so the turn takes the short way: from 350 to 10 it is 20,
     * not -340. The result itself is not wrapped and can go past 360.
     */
    public static float lerpAngle(final float deltaTime, final float angle1, final float angle2)
    {
        return angle1 + deltaTime * MathUtils.wrapDegrees(angle2 - angle1);
    }

    public static float wrapDegrees(float value)
    {
        // Java % keeps the sign of value, so this lies in (-360, 360), and the two steps map it to
        // [-180, 180). For example, 190 gives -170, -190 gives 170 and 180 gives -180.
        float wrappedValue = value % 360.0f;
        if (wrappedValue >= 180.0f) {
            wrappedValue -= 360.0f;
        }
        if (wrappedValue < -180.0f) {
            wrappedValue += 360.0f;
        }
        return wrappedValue;
    }

    public static boolean approxEquals(double a, double b, double eps)
    {
        // The comparison is strict, so an eps of 0 never matches and any NaN operand yields false.
        return Math.abs(a - b) < eps;
    }

    /**
     * Returns the smallest power of two >= n for 1 <= n <= 2^30: 5 gives 8 and 8 stays 8. The
     * decrement keeps exact powers unchanged, and the shifts copy the highest set bit into every
     * lower bit. An n of 0 gives 0, and n above 2^30 overflows to Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int n)
    {
        n--;
        n |= n >> 1;
        n |= n >> 2;
        n |= n >> 4;
        n |= n >> 8;
        n |= n >> 16;

        return n + 1;
    }

    /**
     * Returns (a * b) + c
     *
     * @param a The non-addend factor.
     * @param b The other non-addend factor.
     * @param c The addend.
     * @return (a * b) + c
     */
    public static float fusedMultiplyAdd(float a, float b, float c)
    {
        // Rounds once over the exact product and sum, so the result can differ in the last bit
        // from a * b + c.
        return Math.fma(a, b, c);
    }

    /**
     * <p>Stores the normalized cross product of {@code R} and {@code U}
     * in {@code dest}.</p>
     *
     * <p>If the cross product's length is not above {@code 1e-6},
     * {@code dest} is set to {@code (0, 0, 1)}.</p>
     */
    public static void crossNormalized(
        final float U_x, final float U_y, final float U_z,
        final float R_x, final float R_y, final float R_z,
        final Vector3f2 dest)
    {
        // cross(R, U)
        float N_x = R_y * U_z - R_z * U_y;
        float N_y = R_z * U_x - R_x * U_z;
        float N_z = R_x * U_y - R_y * U_x;

        // normalize(cross(R, U))
        float len = (float) Math.sqrt(N_x * N_x + N_y * N_y + N_z * N_z);
        // Below this threshold U and R are parallel or zero-length, and dividing would overflow or
        // give NaN, hence the fixed +Z fallback.
        if (len > 1e-6f)
        {
            // One division, then three multiplications.
            float inv = 1.0f / len;
            dest.x = N_x * inv;
            dest.y = N_y * inv;
            dest.z = N_z * inv;
        }
        else
        {
            dest.x = 0.0f;
            dest.y = 0.0f;
            dest.z = 1.0f;
        }
    }

    /**
     * <p>Stores the normal of the triangle {@code (p0, p1, p2)}, the normalized
     * cross product of {@code p2 - p0} and {@code p1 - p0}, in {@code dest}.</p>
     *
     * <p>For degenerate triangles {@code dest} is set to {@code (0, 0, 1)}.</p>
     */
    public static void triangleNormal(
        final float x0, final float y0, final float z0,
        final float x1, final float y1, final float z1,
        final float x2, final float y2, final float z2,
        final Vector3f2 dest)
    {
        float BA_x = x1 - x0;
        float BA_y = y1 - y0;
        float BA_z = z1 - z0;

        float CA_x = x2 - x0;
        float CA_y = y2 - y0;
        float CA_z = z2 - z0;

        // BA fills the U slot and CA the R slot, so the result is cross(CA, BA) as documented.
        // Swapping them flips the normal.
        crossNormalized(BA_x, BA_y, BA_z, CA_x, CA_y, CA_z, dest);
    }

    /**
     * Reads values column-major: entry (row, column) is values[column * sizeX + row]. So sizeX is
     * the row count, sizeY the column count, and values needs sizeX * sizeY entries. Each cell is
     * right-aligned to its column width and followed by one space, the last cell included.
     */
    public static String formatMatrix(float[] values, int sizeX, int sizeY, int precision)
    {
        // Locale.ROOT fixes '.' as the decimal separator regardless of the default locale. Equal
        // min and max fraction digits give fixed decimals: precision 2 prints 1 as 1.00.
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(precision);
        format.setGroupingUsed(false);

        int[] maxColumnLengths = new int[sizeY];
        // All widths are measured before any output, because every row needs each column's final
        // width.
        for(int column = 0; column < sizeY; column++)
        {
            boolean hasNegativeInColumn = false;
            for(int row = 0; row < sizeX; row++)
                if(values[column * sizeX + row] < 0)
                {
                    hasNegativeInColumn = true;
                    break;
                }
            for(int row = 0; row < sizeX; row++)
            {
                float value = values[column * sizeX + row];
                String formattedValue = format.format(value);
                int length = formattedValue.length();
                if(value >= 0 && hasNegativeInColumn)
                    length++; // extra space for the missing negative sign

                maxColumnLengths[column] = Math.max(maxColumnLengths[column], length);
            }
        }

        StringBuilder builder = new StringBuilder();
        for(int row = 0; row < sizeX; row++)
        {
            for(int column = 0; column < sizeY; column++)
            {
                float value = values[column * sizeX + row];
                String formattedValue = format.format(value);
                builder.append(String.format("%" + maxColumnLengths[column] + "s ", formattedValue));
            }
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    public static String formatMatrix(FloatBuffer values, int sizeX, int sizeY, int precision)
    {
        // The absolute get calls below ignore the position. The rewind only leaves the caller's
        // buffer at position 0 with its mark discarded.
        values.rewind();

        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(precision);
        format.setGroupingUsed(false);

        int[] maxColumnLengths = new int[sizeY];
        for(int column = 0; column < sizeY; column++)
        {
            boolean hasNegativeInColumn = false;
            for(int row = 0; row < sizeX; row++)
                if(values.get(column * sizeX + row) < 0)
                {
                    hasNegativeInColumn = true;
                    break;
                }
            for(int row = 0; row < sizeX; row++)
            {
                float value = values.get(column * sizeX + row);
                String formattedValue = format.format(value);
                int length = formattedValue.length();
                if(value >= 0 && hasNegativeInColumn)
                    length++; // extra space for the missing negative sign

                maxColumnLengths[column] = Math.max(maxColumnLengths[column], length);
            }
        }

        StringBuilder builder = new StringBuilder();
        for(int row = 0; row < sizeX; row++)
        {
            for(int column = 0; column < sizeY; column++)
            {
                float value = values.get(column * sizeX + row);
                String formattedValue = format.format(value);
                builder.append(String.format("%" + maxColumnLengths[column] + "s ", formattedValue));
            }
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    public static String formatMatrix(Matrix4f matrix, int precision)
    {
        // Matrix4f.get(float[]) writes column-major, which matches the array overload's indexing,
        // so the printout shows rows as rows.
        return formatMatrix(matrix.get(new float[16]), 4, 4, precision);
    }

    public static String formatVec2(float x, float y, int precision)
    {
        // Uses the same fixed-decimal, root-locale format as formatMatrix, rebuilt on every call.
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(precision);
        format.setGroupingUsed(false);

        String formattedX = format.format(x);
        String formattedY = format.format(y);

        return String.format("(%s, %s)", formattedX, formattedY);
    }

    public static String formatVec3(float x, float y, float z, int precision)
    {
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(precision);
        format.setGroupingUsed(false);

        String formattedX = format.format(x);
        String formattedY = format.format(y);
        String formattedZ = format.format(z);

        return String.format("(%s, %s, %s)", formattedX, formattedY, formattedZ);
    }

    public static String formatVec4(float x, float y, float z, float w, int precision)
    {
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(precision);
        format.setGroupingUsed(false);

        String formattedX = format.format(x);
        String formattedY = format.format(y);
        String formattedZ = format.format(z);
        String formattedW = format.format(w);

        return String.format("(%s, %s, %s, %s)", formattedX, formattedY, formattedZ, formattedW);
    }


}
