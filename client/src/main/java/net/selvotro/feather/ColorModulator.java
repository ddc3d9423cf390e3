package net.selvotro.feather;

/**
 * A brush of one fixed ARGB color.
 */
public class ColorModulator implements MarkerInterface {
    public final int argb;

    public ColorModulator(int argb) {
        this.argb = argb;
    }
}
