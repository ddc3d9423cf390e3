package net.selvotro.feather;

import java.util.List;

/**
 * Immutable value object for model cache identification.
 */
public final class ModelIdentityKey {
    private static final NamedPreconditions LOG = Assertions.assertThat("ModelIdentityKey");

    /**
     * Empty identity key.
     */
    public static final ModelIdentityKey EMPTY = new ModelIdentityKey(List.of());

    private final List<Object> identity;
    private final int cachedHash;

    /**
     * Creates a model identity key from list.
     *
     * @param identity list of identity objects
     */
    public ModelIdentityKey(List<Object> identity) {
        if (identity == null) {
            LOG.throwIllegalArgument("identity cannot be null");
        }

        // List.copyOf rejects null elements with a NullPointerException. Later changes to the
        // caller's list do not affect this key.
        this.identity = List.copyOf(identity); // Defensive copy for immutability
        this.cachedHash = this.identity.hashCode(); // Cache hash for O(1) HashMap lookups
    }

    public List<Object> getIdentity() {
        return identity;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ModelIdentityKey other)) return false;
        return identity.equals(other.identity);
    }

    @Override
    public int hashCode() {
        // The hash is computed once, so elements whose hashCode changes after construction would
        // break HashMap lookups.
        return cachedHash;
    }

    @Override
    public String toString() {
        return "ModelIdentityKey{size=" + identity.size() + ", hash=" + cachedHash + "}";
    }
}
