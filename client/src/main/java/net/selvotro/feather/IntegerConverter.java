/*
 * Converts Integer values to and from decimal strings. deserialize hands off to parse, which turns
 * a NumberFormatException into a ConversionException, and serialize casts to Integer and formats
 * with toString.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class IntegerConverter implements ValueConverter {

    @NotNull
    public Integer parse(@NotNull String input, @NotNull Class<? extends Integer> clazz) throws ConversionException {
        try {
            // parseInt accepts a leading sign but no spaces. " 5" and "2147483648" both fail and
            // surface as ConversionException.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new ConversionException(e);
        }
    }

    @NotNull
    public String formatInteger(@NotNull Integer integer) {
        return integer.toString();
    }

    @Override
    public @NotNull String serialize(@NotNull Object o) throws FeatherException {
        // Throws ClassCastException for anything that is not an Integer.
        return formatInteger((Integer) o);
    }

    @Override
    public @NotNull Object deserialize(@NotNull String s, @NotNull Class aClass) throws ConversionException {
        // parse never reads the class argument, so any class passed here still yields an Integer.
        return parse(s, aClass);
    }
}
