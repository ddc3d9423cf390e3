/*
 * Identifies a render state by its depth mode and offers two shared presets; the constructor
 * computes the hash once from depthState.
 */
package net.selvotro.feather;

import java.util.Objects;

public class RenderStateKey {
    public static final RenderStateKey NORMAL = new RenderStateKey(DepthState.OTHER_COMPARE_WRITE);
    public static final RenderStateKey NO_DEPTH = new RenderStateKey(DepthState.ALWAYS_READ_ONLY);

    public final DepthState depthState;
    public final int hash;

    public RenderStateKey(DepthState depthState) {
        this.depthState = depthState;
        this.hash = Objects.hash(depthState);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        // Two keys of the same class are equal exactly when their precomputed hashes match.
        return this.hashCode() == object.hashCode();
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
