/*
 * Maps a geometry to the float key RadixSorter orders by.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface DepthKeyFunction {
    float computeZ(Geometry g);
}
