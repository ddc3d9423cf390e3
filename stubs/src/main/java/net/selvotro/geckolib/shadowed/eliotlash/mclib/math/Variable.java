// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.shadowed.eliotlash.mclib.math;

/** A named value that the animation code sets before expressions using it are read. */
public class Variable implements IValue {
    private final String name;
    private double value;

    public Variable(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void set(double value) {
        this.value = value;
    }

    @Override
    public double get() {
        return value;
    }
}
