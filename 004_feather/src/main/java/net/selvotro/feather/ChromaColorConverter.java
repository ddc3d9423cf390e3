/*
 * Converts a ChromaColor to and from text of the form "<boolean>/<color>". The part before the
 * first slash goes to a BooleanConverter and the rest to a ColorConverter.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ChromaColorConverter implements ValueConverter<ChromaColor> {

    private final @NotNull BooleanConverter booleanConverter = new BooleanConverter();
    private final @NotNull ColorConverter colorConverter = new ColorConverter();

    @Override
    public @NotNull ChromaColor deserialize(@NotNull String value, @NotNull Class<? extends ChromaColor> type) {
        // The limit of 2 splits only at the first slash, so "true/x/y" yields "true" and "x/y".
        // Input with no slash yields one piece and is rejected below.
        String[] pieces = value.split("/", 2);
        if (pieces.length != 2) {
            throw new ConfigException("ChromaColor input does not contain a minimum of two /");
        }
        String chromaPiece = pieces[0];
        String colorPiece = pieces[1];
        boolean isChroma = booleanConverter.deserialize(chromaPiece, Boolean.class);
        Color color = colorConverter.deserialize(colorPiece, Color.class);
        return new ChromaColor(isChroma, color);
    }

    @Override
    public @NotNull String serialize(@NotNull ChromaColor obj) {
        return obj.isChroma() + "/" + colorConverter.serialize(obj.getColor());
    }
}
