package net.selvotro.feather;

/**
 * Sized element whose value set through {@link #setX(double)} is clamped
 * between {@link #getMinValue()} and {@link #getMaxValue()}.
 */
public abstract class ClampedElement extends SizedElement {
    public abstract double getMaxValue();
    public abstract double getMinValue();

    @Override
    public void setX(double x) {
        // For min 0 and max 10, setX(12) stores 10 and setX(-3) stores 0. If min exceeds max, the
        // result is always max.
        super.setX(Math.min(Math.max(x, getMinValue()), getMaxValue()));
    }
}
