/*
 * Immutable opacity value in which alphas multiply, so OPAQUE.withChildAlpha(0.5f) gives 0.5, and
 * a further 0.5 gives 0.25.
 */
package net.selvotro.feather;

import lombok.Value;

@Value
public class Opacity {

    public static final Opacity OPAQUE = new Opacity(1.0f);

    float opacity;

    public Opacity withChildAlpha(float childAlpha) {
        return new Opacity(this.opacity * childAlpha);
    }

    @Override
    public String toString() {
        return "YCumulativeState(opacity=" + this.getOpacity() + ")";
    }

}
