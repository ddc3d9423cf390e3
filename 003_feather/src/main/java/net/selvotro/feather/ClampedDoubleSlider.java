package net.selvotro.feather;

/**
 * An abstract double slider class which enforces the min and max values are not exceeded.
 */
public abstract class ClampedDoubleSlider extends AbstractBounds {

    public abstract double getMaxValue();

    public abstract double getMinValue();

    @Override
    public void setValue(final double value) {
        // Clamps to the bounds, for example min 0 and max 1 turn 1.5 into 1. If min exceeds max,
        // the result is always max.
        super.setValue(Math.min(Math.max(value, this.getMinValue()), this.getMaxValue()));
    }
}
