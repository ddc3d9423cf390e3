package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A ValueConverter is responsible for converting a java native type to a string
 * and back again.
 */
public interface ValueConverter<T> {
    /**
     * Deserialize the value to type T
     */
    @NotNull T deserialize(@NotNull String value, @NotNull Class<? extends T> type);

    /**
     * Serialize an object of type T to a string.
     */
    @NotNull String serialize(@NotNull T obj);
}
