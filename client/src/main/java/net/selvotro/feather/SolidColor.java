/*
 * Wraps one int color as a Marker5 value, built directly or through the of factory.
 */
package net.selvotro.feather;

public class SolidColor implements Marker5 {

    public final int color;

    public static SolidColor of(int color) {
        return new SolidColor(color);
    }

    public SolidColor(int color) {
        this.color = color;
    }

    @Override
    public int hashCode() {
        // The color int itself serves as the hash.
        return color;
    }
}
