package net.selvotro.feather;

@FunctionalInterface
public interface DepthFunction {
    /**
     * Sort key for RadixSorter, called once per element per sort.
     */
    float computeZ(Geometry g);
}
