/*
 * Clamps every requested scale into the range from getMinScale() to getMaxScale() before the base
 * setter stores it.
 */
package net.selvotro.feather;

public abstract class ClampedScaleNode extends AbstractCounterSource {
    public abstract double getMaxScale();
    public abstract double getMinScale();

    @Override
    public void setScale(double value) {
        super.setScale(Math.min(
                Math.max(value, getMinScale()), getMaxScale()
        ));
    }
}
