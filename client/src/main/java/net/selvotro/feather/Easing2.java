package net.selvotro.feather;

/**
 * A timing function: maps animation progress t in [0, 1] to the eased progress (see Easing).
 */
@FunctionalInterface
public interface Easing2 {

    float ease(float t);
}
