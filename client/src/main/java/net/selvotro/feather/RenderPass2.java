package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for render passes built with shared data of type T.
 */
public abstract class RenderPass2<T> {
    public abstract void build(RenderGraphBuilder builder, T data);

    /**
     * Returns a key identifying this render pass.
     *
     * @param phase the render phase
     * @param data  the shared data passed to {@link #build(RenderGraphBuilder, Object)}
     * @return the key, or null by default
     */
    public @Nullable Object key(RenderPhase phase, T data) {
        // The default returns null, so with an unchanged key() a query never matches.
        return null;
    }

    /**
     * Returns whether this render pass matches provided key.
     *
     * @param phase the render phase
     * @param data  the render related data
     * @param key   queried key
     * @return true if this render pass matches the provided key
     */
    public boolean matchesKey(RenderPhase phase, T data, Object key) {
        // The queried key must be non-null because equals is called on it.
        return key.equals(this.key(phase, data));
    }
}
