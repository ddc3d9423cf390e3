/*
 * Converts between Float and its string form. parse wraps Float.parseFloat and turns
 * NumberFormatException into ConversionException, and format uses Float.toString. The untyped
 * serialize/deserialize pair delegates to these two.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FloatConverter implements ValueConverter {
    @NotNull
    public Float parse(@NotNull String input, @NotNull Class<? extends Float> clazz) throws ConversionException {
        try {
            return Float.parseFloat(input);
        } catch (NumberFormatException e) {
            throw new ConversionException(e);
        }
    }

    @NotNull
    public String format(@NotNull Float f) {
        return f.toString();
    }

    @Override
    @NotNull
    public String serialize(@NotNull Object input) throws FeatherException {
        // The cast throws ClassCastException for any input that isn't a Float.
        return this.format((Float)input);
    }

    @Override
    @NotNull
    public Object deserialize(@NotNull String s, @NotNull Class c) throws ConversionException {
        return this.parse(s, c);
    }
}
