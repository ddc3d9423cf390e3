package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Parses from and formats to strings; parse receives the target type so one serializer can return
 * a subtype of T.
 */
public interface TypedSerializer<T> {
    @NotNull
    T parse(@NotNull String string, @NotNull Class<? extends T> type);

    @NotNull
    String format(@NotNull T value);
}
