package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Provides a lazily resolved reference to a {@link ToggleableModule}.
 *
 * @param <T> the concrete {@link ToggleableModule} type
 */
@Deprecated
public interface ElementSupplier<T extends ToggleableModule<?>> {

    /**
     * Returns the backing {@link ToggleableModule} instance.
     *
     * @return the backing element instance, or {@code null} if unavailable
     */
    @Nullable
    T get();
}
