/*
 * Combines a sprite key with an index into a map key whose hash is computed once in the
 * constructor.
 */
package net.selvotro.feather;

import java.util.Objects;

public class CacheKey2 implements MarkerInterface {
    public final SpriteKey key;
    public final int index;
    private final int hash;

    public CacheKey2(SpriteKey key, int index) {
        this.key = key;
        this.index = index;
        // The key must be non-null and its hash must stay fixed afterwards; e.g. key hash 10 and
        // index 2 give 312.
        this.hash = 31 * key.hashCode() + index;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CacheKey2 other = (CacheKey2) o;
        // The cached hash and index are compared before the costlier key equality.
        return index == other.index && hash == other.hash && Objects.equals(key, other.key);
    }
}
