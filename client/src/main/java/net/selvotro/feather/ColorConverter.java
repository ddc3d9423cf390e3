package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Colors as "red/green/blue", with a fourth "/alpha" part when the color is not opaque. Each part
 * is 0..255.
 */
public class ColorConverter implements ValueConverter {

    @NotNull
    public Color parse(@NotNull String input, @NotNull Class<? extends Color> clazz) throws ConversionException {
        final String[] split = input.split("/");

        if (split.length != 3 && split.length != 4) {
            throw new ConversionException("Color input must be red/green/blue or red/green/blue/alpha");
        }

        try {
            final int red = Integer.parseInt(split[0].trim());
            final int green = Integer.parseInt(split[1].trim());
            final int blue = Integer.parseInt(split[2].trim());
            final int alpha = split.length == 4 ? Integer.parseInt(split[3].trim()) : 255;
            return new Color(red, green, blue, alpha);
        } catch (IllegalArgumentException e) {
            // Covers both a part that is no number and a part outside 0..255.
            throw new ConversionException(e);
        }
    }

    @NotNull
    public String format(@NotNull Color color) {
        final String rgb = color.getRed() + "/" + color.getGreen() + "/" + color.getBlue();
        return color.getAlpha() == 255 ? rgb : rgb + "/" + color.getAlpha();
    }

    @Override
    public @NotNull String serialize(@NotNull Object o) throws FeatherException {
        return format((Color) o);
    }

    @Override
    public @NotNull Object deserialize(@NotNull String s, @NotNull Class aClass) throws ConversionException {
        return parse(s, aClass);
    }
}
