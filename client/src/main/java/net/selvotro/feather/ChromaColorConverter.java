/*
 * Converts ColorSetting values to and from text of the form "<chroma>/<color>", passing the first
 * part to BooleanConverter and the rest to ColorConverter. serialize and deserialize are the
 * untyped ValueConverter entry points and cast to ColorSetting before calling format and parse.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ChromaColorConverter implements ValueConverter {

    @NotNull
    private final BooleanConverter booleanConverter = new BooleanConverter();
    @NotNull
    private final ColorConverter colorConverter = new ColorConverter();

    @NotNull
    public ColorSetting parse(@NotNull String input, @NotNull Class<? extends ColorSetting> clazz) throws ConversionException {
        // The limit of 2 splits only at the first slash, so the color keeps its own slashes:
        // "false/255/255/255" gives "false" and "255/255/255".
        final String[] split = input.split("/", 2);

        // Input with no slash yields one element and is rejected here.
        if (split.length != 2) {
            throw new ConversionException("ChromaColor input does not contain a minimum of two /");
        }

        final String chromaString = split[0];
        final String colorString = split[1];

        final boolean chroma = booleanConverter.parse(chromaString, Boolean.class);
        final Color color = colorConverter.parse(colorString, Color.class);

        return new ColorSetting(chroma, color);
    }

    @NotNull
    public String format(@NotNull ColorSetting chromaColor) throws FeatherException {
        return chromaColor.isChroma() + "/" + colorConverter.format(chromaColor.getColor());
    }

    @Override
    @NotNull
    public String serialize(@NotNull Object o) throws FeatherException {
        // A non-ColorSetting argument fails this cast with ClassCastException.
        return this.format((ColorSetting) o);
    }

    @Override
    @NotNull
    public Object deserialize(@NotNull final String value, @NotNull final Class type) throws ConversionException {
        return this.parse(value, (Class<? extends ColorSetting>) type);
    }
}
