/*
 * Immutable set of four integer corner radii, ordered clockwise from top-left. Equality compares
 * all four values, and the hash is computed once in the constructor.
 */
package net.selvotro.feather;

public class CornerRadii2 implements Marker5 {
    public final int topLeft;
    public final int topRight;
    public final int bottomRight;
    public final int bottomLeft;
    public final int hash;

    public CornerRadii2(
            int topLeft, int topRight, int bottomRight, int bottomLeft
    ) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;

        // Each radius is folded in turn with a fixed constant plus shifted copies of the running
        // hash, so equal radii always yield equal hashes, as equals() requires.
        int hash = 0x9e3779b9;
        hash = topLeft + 0x9e3779b9 + (hash << 6) + (hash >> 2);
        hash ^= topRight + 0x9e3779b9 + (hash << 6) + (hash >> 2);
        hash ^= bottomRight + 0x9e3779b9 + (hash << 6) + (hash >> 2);
        hash ^= bottomLeft + 0x9e3779b9 + (hash << 6) + (hash >> 2);
        this.hash = hash;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerRadii2)) {
            return false;
        }
        CornerRadii2 other = (CornerRadii2) o;
        return topLeft == other.topLeft && topRight == other.topRight && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
