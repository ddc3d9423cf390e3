/*
 * Wraps a DepthState and caches its hash; PRIMARY and SECONDARY are shared instances with two
 * different depth states. Equality checks only that both objects are HashedKeys and that their
 * cached hashes match. Objects.hash of a single value gives 31 + value.hashCode(), or 31 for null.
 */
package net.selvotro.feather;

import java.util.Objects;

public class HashedKey {
    public static final HashedKey PRIMARY = new HashedKey(DepthState.OTHER_COMPARE_WRITE);
    public static final HashedKey SECONDARY = new HashedKey(DepthState.ALWAYS_READ_ONLY);

    public final DepthState value;
    public final int hash;

    public HashedKey(DepthState value) {
        this.value = value;
        this.hash = Objects.hash(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
