/*
 * A single-instance factory that wraps any given value in a new ConfigSerializer.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public enum WrapperFactory {

    INSTANCE;

    public <T> ConfigSerializer<T> create(@NotNull T value) {
        return new ConfigSerializer<>(value);
    }
}
