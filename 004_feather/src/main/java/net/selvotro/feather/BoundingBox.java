/*
 * Immutable value with minimum and maximum X and Y plus a depth, stored as given without checking
 * min against max.
 */
package net.selvotro.feather;

public class BoundingBox {
    public final double minX, minY;
    public final double maxX, maxY;
    public final double depth;

    public BoundingBox(double minX, double minY, double maxX, double maxY, double depth) {
        this.minY = minY;
        this.minX = minX;
        this.maxX = maxX;
        this.maxY = maxY;
        this.depth = depth;
    }
}
