package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Enum constants by name. The name must match a constant of the requested type exactly.
 */
public class EnumConverter implements ValueConverter {

    @NotNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Enum<?> parse(@NotNull String input, @NotNull Class<? extends Enum> clazz) throws ConversionException {
        try {
            return Enum.valueOf(clazz, input);
        } catch (IllegalArgumentException e) {
            throw new ConversionException(e);
        }
    }

    @NotNull
    public String format(@NotNull Enum<?> value) {
        return value.name();
    }

    @Override
    public @NotNull String serialize(@NotNull Object o) throws FeatherException {
        return format((Enum<?>) o);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull Object deserialize(@NotNull String s, @NotNull Class aClass) throws ConversionException {
        return parse(s, aClass);
    }
}
