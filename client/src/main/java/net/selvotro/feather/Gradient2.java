/*
 * An immutable gradient value made of a circular flag, a centre point, and parallel arrays of
 * colours and stop positions. The constructor requires at least two colours with one position
 * each, copies both arrays so the caller's later writes have no effect, and computes the hash once
 * from every field. equals compares the same fields, so equal gradients also hash alike.
 */
package net.selvotro.feather;

import java.util.Arrays;

public class Gradient2 implements Marker5 {
    public final boolean circular;
    public final float centerX;
    public final float centerY;

    private final int[] colors;
    private final float[] positions;

    private final int hashValue;

    public Gradient2(boolean circular, float centerX, float centerY, int[] colors, float[] positions) {
        if (colors.length < 2 || colors.length != positions.length) {
            throw new IllegalArgumentException("A gradient needs >= 2 colours, each with a position");
        }
        this.circular = circular;
        this.centerX = centerX;
        this.centerY = centerY;
        this.colors = colors.clone();
        this.positions = positions.clone();
        // The hash is built once here; this works because every field is final and the arrays are
        // private copies.
        int h = Boolean.hashCode(circular);
        h = 31 * h + Float.floatToIntBits(centerX);
        h = 31 * h + Float.floatToIntBits(centerY);
        h = 31 * h + Arrays.hashCode(this.colors);
        this.hashValue = 31 * h + Arrays.hashCode(this.positions);
    }

    /**
     * Stops are spaced evenly from 0 to 1, so three colours get 0, 0.5 and 1. With a single colour
     * the division gives NaN, but the constructor then rejects it anyway.
     */
    public static Gradient2 of(int... colors) {
        float[] positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            positions[i] = (float) i / (colors.length - 1);
        }
        return new Gradient2(false, 0.5f, 0.5f, colors, positions);
    }

    public int getColorCount() {
        return colors.length;
    }

    /**
     * Indexes the private copy directly, so an index outside 0 to getColorCount() - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getColor(int index) {
        return colors[index];
    }

    public float getPosition(int index) {
        return positions[index];
    }

    @Override
    public int hashCode() {
        return hashValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Gradient2 that)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // floatToIntBits in the hash.
        return circular == that.circular
                && Float.compare(centerX, that.centerX) == 0
                && Float.compare(centerY, that.centerY) == 0
                && Arrays.equals(colors, that.colors)
                && Arrays.equals(positions, that.positions);
    }

}
