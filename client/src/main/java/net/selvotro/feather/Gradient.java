package net.selvotro.feather;

import java.util.Arrays;

/**
 * An N-stop gradient, evaluated along {@code angle}. Two stops is the common case, but any count
 * of two or more works.
 *
 * <p>Immutable and hashed by value, so equal gradients compare and hash equal.
 */
public class Gradient implements Marker5 {
    /** Direction of the gradient. */
    public final float angle;
    /** Colour stops. */
    private final int[] colors;
    /** Stop positions along the gradient, the same length as {@link #colors}. */
    private final float[] positions;
    private final int hash;

    public Gradient(float angle, int[] colors, float[] positions) {
        if (colors.length < 2 || colors.length != positions.length)
            throw new IllegalArgumentException("A gradient needs >= 2 colours, each with a position");
        this.angle = angle;
        this.colors = colors.clone();
        this.positions = positions.clone();
        this.hash = 31 * (31 * Float.floatToIntBits(angle) + Arrays.hashCode(this.colors))
                + Arrays.hashCode(this.positions);
    }

    /** Stops spaced evenly from 0 to 1. */
    public static Gradient evenlySpaced(float angle, int... colors) {
        float[] positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++)
            positions[i] = colors.length == 1 ? 0f : (float) i / (colors.length - 1);
        return new Gradient(angle, colors, positions);
    }

    /** Number of colour stops. */
    public int getColorCount() { return this.colors.length; }

    /** The colour at stop {@code index}, 0..{@link #getColorCount()}{@code - 1}. */
    public int getColor(int index) { return this.colors[index]; }

    /** The position of stop {@code index} along the gradient. */
    public float getPosition(int index) { return this.positions[index]; }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Gradient that)) return false;
        return Float.compare(this.angle, that.angle) == 0
                && Arrays.equals(this.colors, that.colors)
                && Arrays.equals(this.positions, that.positions);
    }
}
