/*
 * Key compared and hashed by its alpha value alone, so keys with equal alphas are interchangeable
 * in hash maps.
 */
package net.selvotro.feather;

public class AlphaKey implements Marker5 {
    @Deprecated public final int alpha;

    public AlphaKey(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlphaKey && ((AlphaKey) o).alpha == alpha;
    }

    @Override
    public int hashCode() {
        return alpha;
    }
}
