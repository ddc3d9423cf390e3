/*
 * Parses floats from text and writes them back with Float.toString, turning parse failures into
 * ConversionException.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FloatConverter implements Converter<Float> {
    @Override
    @NotNull
    public Float fromString(@NotNull String value, @NotNull Class<? extends Float> type) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // For example, "abc" fails to parse and surfaces as a ConversionException wrapping the
            // parse error.
            throw new ConversionException(e);
        }
    }

    @Override
    @NotNull
    public String serialize(@NotNull Float value) {
        return value.toString();
    }
}
