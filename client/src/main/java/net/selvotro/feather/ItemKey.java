/*
 * Immutable key built from a list of identity parts; two keys are equal exactly when their lists
 * are equal element by element, and the hash is taken from the list.
 */
package net.selvotro.feather;

import java.util.List;

public final class ItemKey {

    private static final FeatherAssert logger = Assertions.forName("ModelIdentityKey");

    public static final ItemKey EMPTY = new ItemKey(List.of());
    private final List<Object> identity;
    private final int hash;

    public ItemKey(List<Object> identity) {
        if (identity == null) {
            logger.fail("identity cannot be null");
        }
        // List.copyOf makes an unmodifiable copy and throws on null elements, so later changes to
        // the caller's list don't affect the key, and the hash can be computed once here.
        this.identity = List.copyOf(identity);
        this.hash = this.identity.hashCode();
    }

    public List<Object> getIdentity() {
        return this.identity;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ItemKey other) {
            return this.identity.equals(other.identity);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        return "ModelIdentityKey{size=" + this.identity.size() + ", hash=" + this.hash + "}";
    }
}
