/*
 * Converts between Boolean values and text, with serialize and deserialize routing the untyped
 * ValueConverter calls through the typed format and parse.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class BooleanConverter implements ValueConverter {

    @NotNull
    public Boolean parse(@NotNull String input, @NotNull Class<? extends Boolean> clazz) throws ConversionException {
        // Matching ignores case, so "TRUE" and "False" both parse, but surrounding spaces or "1"
        // throw ConversionException.
        if (input.equalsIgnoreCase("true"))
            return true;
        if (input.equalsIgnoreCase("false"))
            return false;
        throw new ConversionException("Input was neither true nor false.");
    }

    @NotNull
    public String format(@NotNull Boolean bool) throws FeatherException {
        return bool.toString();
    }

    @NotNull
    @Override
    public String serialize(@NotNull Object object) throws FeatherException {
        // The cast throws ClassCastException if object is not a Boolean.
        return format((Boolean) object);
    }

    @NotNull
    @Override
    public Object deserialize(@NotNull String serialized, @NotNull Class clazz) throws ConversionException {
        return parse(serialized, clazz);
    }
}
