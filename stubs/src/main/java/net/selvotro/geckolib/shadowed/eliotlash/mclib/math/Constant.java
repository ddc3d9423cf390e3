// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.shadowed.eliotlash.mclib.math;

/** An expression with a fixed value. */
public class Constant implements IValue {
    private final double value;

    public Constant(double value) {
        this.value = value;
    }

    @Override
    public double get() {
        return value;
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
