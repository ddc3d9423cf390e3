/*
 * Converts a ColorSetting to and from text of the form "<boolean>/<color>". Each half is handed to
 * BooleanConverter and ColorSerializer, so parse and serialize stay inverses only as long as those
 * two codecs are.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ChromaColorSerializer implements TypedSerializer<ColorSetting> {

    @NotNull
    private final BooleanConverter booleanCodec = new BooleanConverter();

    @NotNull
    private final ColorSerializer colorCodec = new ColorSerializer();

    @NotNull
    @Override
    public ColorSetting parse(@NotNull String input, @NotNull Class<? extends ColorSetting> type) {

        // The limit of 2 splits only at the first slash, so further slashes stay in the color
        // part: "true/x/y" gives "true" and "x/y".
        final String[] parts = input.split("/", 2);

        // Input with no slash yields a single part and is rejected here.
        if(parts.length != 2)
            throw new FeatherException("ChromaColor input does not contain a minimum of two /");

        final String booleanPart = parts[0];
        final String colorPart = parts[1];

        final boolean booleanValue = booleanCodec.parse(booleanPart, Boolean.class);

        final Color color = colorCodec.parse(colorPart, Color.class);

        return new ColorSetting(booleanValue, color);
    }

    @NotNull
    @Override
    public String serialize(@NotNull ColorSetting color) {
        return color.isChroma() + "/" + colorCodec.serialize(color.getColor());
    }
}
