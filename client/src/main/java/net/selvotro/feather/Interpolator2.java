package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * The result may be null, so callers must handle a missing value.
 */
@FunctionalInterface
public interface Interpolator2<T> {
    /**
     * Interpolate between <code>start</code> and <code>end</code> by <code>progress</code>.
     */
    @Nullable
    T interpolate(T start, T end, float progress);
}
