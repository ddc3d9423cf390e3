/*
 * Immutable holder of two BoundingBox references, exposed as public final fields.
 */
package net.selvotro.feather;

public class TexturePair {

    public final BoundingBox first;
    public final BoundingBox second;

    public TexturePair(BoundingBox first, BoundingBox second) {
        this.first = first;
        this.second = second;
    }
}
