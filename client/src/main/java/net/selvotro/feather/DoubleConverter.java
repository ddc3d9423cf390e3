/*
 * Converts between Double values and their text form, with serialize and deserialize adapting the
 * untyped converter interface onto toText and parse.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DoubleConverter implements ValueConverter {
    @NotNull
    public Double parse(@NotNull String input, @NotNull Class<? extends Double> clazz) throws ConversionException {
        // Double.parseDouble trims surrounding whitespace and accepts "NaN" and "Infinity"; any
        // other unparsable text becomes a ConversionException.
        try { return Double.parseDouble(input); } catch (NumberFormatException e) { throw new ConversionException(e); }
    }

    @NotNull
    public String toText(@NotNull Double value) {
        return value.toString();
    }

    @NotNull
    @Override
    public String serialize(@NotNull Object object) throws FeatherException {
        return toText((Double) object);
    }

    @NotNull
    @Override
    public Object deserialize(@NotNull String value, @NotNull Class type) throws ConversionException {
        return parse(value, type);
    }
}
