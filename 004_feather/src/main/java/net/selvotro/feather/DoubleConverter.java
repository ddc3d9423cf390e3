/*
 * Converts Double values to and from text using Double.parseDouble and Double.toString. A
 * NumberFormatException from malformed input is wrapped in a ConfigException.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DoubleConverter implements ValueConverter<Double> {
    @Override
    public @NotNull Double deserialize(@NotNull String value, @NotNull Class<? extends Double> type) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ConfigException(e);
        }
    }

    @Override
    public @NotNull String serialize(@NotNull Double obj) {
        return obj.toString();
    }
}
