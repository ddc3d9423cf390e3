/*
 * Hash key pairing a TextureRegion with an integer index, with the hash computed once at
 * construction.
 */
package net.selvotro.feather;

import java.util.Objects;

public class PairKey implements CosmeticPayload, Marker5 {
    public final TextureRegion owner;
    public final int index;
    private final int hash;

    public PairKey(TextureRegion textureRegion2, int i) {
        this.owner = textureRegion2;
        this.index = i;
        // For an owner hashing to 10 and index 3, the hash is 313. A null owner throws here, and
        // later changes to the owner's hash are not reflected.
        this.hash = 31 * textureRegion2.hashCode() + i;
    }

    public int hashCode() {
        return this.hash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a PairKey.
        if (object != null && this.getClass() == object.getClass()) {
            PairKey pairKey = (PairKey) object;
            return this.index == pairKey.index
                    && this.hash == pairKey.hash
                    && Objects.equals(this.owner, pairKey.owner);
        }
        return false;
    }
}
