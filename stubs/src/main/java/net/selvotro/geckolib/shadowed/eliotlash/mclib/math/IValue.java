// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.shadowed.eliotlash.mclib.math;

/** A number-valued expression, evaluated each time it is read. */
@FunctionalInterface
public interface IValue {
    double get();
}
