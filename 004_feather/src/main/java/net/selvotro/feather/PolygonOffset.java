/*
 * Immutable pair of polygon offset factor and units, with the hash computed once at construction.
 */
package net.selvotro.feather;

public class PolygonOffset {

    public final float factor;
    public final float units;
    private final int hash;

    public PolygonOffset(float factor, float units) {
        this.factor = factor;
        this.units = units;

        this.hash = FutureUtils.hash(this.units, this.factor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolygonOffset other = (PolygonOffset) o;
        // Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Float.compare(this.factor, other.factor) == 0
                && Float.compare(this.units, other.units) == 0;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

}
