package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Enum constants by name, in any case ("top_left" reads TOP_LEFT), or by the key of the constant's
 * EnumOption, as the settings' defaults write them; written back under that key.
 */
public class EnumConverter implements ValueConverter {

    @NotNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Enum<?> parse(@NotNull String input, @NotNull Class<? extends Enum> clazz) throws ConversionException {
        for (Enum<?> constant : (Enum<?>[]) clazz.getEnumConstants()) {
            EnumOption option;
            try {
                option = clazz.getField(constant.name()).getAnnotation(EnumOption.class);
            } catch (NoSuchFieldException e) {
                throw new ConversionException(e);
            }
            if (constant.name().equalsIgnoreCase(input) || option != null && option.key().equals(input)) {
                return constant;
            }
        }
        throw new ConversionException("No constant " + input + " in " + clazz.getName());
    }

    /**
     * The key of the constant's EnumOption where it has one (the key the settings' choices and
     * dependencies name), else its name.
     */
    @NotNull
    public String format(@NotNull Enum<?> value) {
        try {
            EnumOption option = value.getDeclaringClass().getField(value.name()).getAnnotation(EnumOption.class);
            return option != null ? option.key() : value.name();
        } catch (NoSuchFieldException e) {
            return value.name();
        }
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
