/*
 * Abstract base class in which getScaleX is the square root of the subclass-supplied getScaleY.
 * normalize scales the vector by one over that root.
 */
package net.selvotro.feather;

import java.io.Serializable;

public abstract class Vector2 implements Serializable, ScaleProvider {
    protected Vector2() {}

    @Override
    public final float getScaleX() {
        return (float) Math.sqrt(getScaleY());
    }

    @Override
    public abstract float getScaleY();

    public final Vector2 normalize() {
        // For example, getScaleY of 25 gives a length of 5 and calls scale(0.2). A length of 0
        // throws instead of dividing by zero.
        final float len = getScaleX();
        if (len != 0) {
            return scale(1f / len);
        } else {
            throw new IllegalStateException("Zero length vector");
        }
    }

    public abstract Vector2 scale(float factor);
}
