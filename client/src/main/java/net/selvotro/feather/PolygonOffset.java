package net.selvotro.feather;

/** Describes the factors for computing the offset of the depth values of the polygons. */
@SuppressWarnings("ClassCanBeRecord")
public class PolygonOffset {
    /**
     * The offset factor for polygon offsets with <code>depth(x,y) = o * factor + r * units</code>
     * where <code>o</code> is the maximum depth slope of the polygon, and <code>r</code> is the
     * smallest value guaranteed to produce a resolvable offset for a given implementation.
     */
    public final float factor;

    /**
     * The offset units for polygon offsets with <code>depth(x,y) = o * factor + r * units</code>
     * where <code>o</code> is the maximum depth slope of the polygon, and <code>r</code> is the
     * smallest value guaranteed to produce a resolvable offset for a given implementation.
     */
    public final float units;

    private final int cachedHash;

    /**
     * Creates the polygon offset state with a factor and units for computing the offset of the depth
     * values of the polygons.
     *
     * @param factor the offset factor for polygon offsets.
     * @param units the offset units for polygon offsets.
     */
    public PolygonOffset(float factor, float units) {
        // Example: with factor 1 and units 1, a polygon with depth slope 0.5 moves by 0.5 plus one
        // resolvable step. Negative values lower the depth, which lets the polygon pass a
        // LESS_OR_EQUAL test over coplanar geometry.
        this.factor = factor;
        this.units = units;
        // The hash is computed once, from units first and then factor.
        this.cachedHash = Functions.hashFloats(this.units, this.factor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PolygonOffset other = (PolygonOffset) o;
        return Float.compare(this.factor, other.factor) == 0
                && Float.compare(this.units, other.units) == 0;
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }
}
