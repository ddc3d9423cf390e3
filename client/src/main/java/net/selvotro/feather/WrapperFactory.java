/*
 * Enum singleton whose create wraps any given object in a new ConfigSerializer.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public enum WrapperFactory {
    INSTANCE;

    public <T> ConfigSerializer<T> create(@NotNull T object) {
        return new ConfigSerializer<>(object);
    }
}
