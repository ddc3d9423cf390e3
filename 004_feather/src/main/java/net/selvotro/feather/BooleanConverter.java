/*
 * Converts between Boolean values and the text "true" or "false", ignoring case when reading.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class BooleanConverter implements ValueConverter<Boolean> {

    @Override
    public @NotNull Boolean deserialize(@NotNull String value, @NotNull Class<? extends Boolean> type) {
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        // Any other text, including an empty string or "yes", fails here rather than defaulting to
        // false.
        throw new ConfigException("Input was neither true nor false.");
    }

    @Override
    public @NotNull String serialize(@NotNull Boolean obj) {
        return obj.toString();
    }
}
