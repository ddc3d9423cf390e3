/*
 * Converts Color to and from a JSON object whose color field holds a hex string and whose chroma
 * field holds a boolean. Writing always sets chroma to false, and reading consumes chroma but
 * ignores its value.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Color;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ColorTypeAdapter extends TypeAdapter<Color>
{
    @Override
    public void write(JsonWriter out, Color color) throws IOException {
        if (color == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Lower-case hex in the order red, green, blue, alpha; Color(255, 0, 128, 255) becomes
        // #ff0080ff.
        final String hex = String.format("#%02x%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
        out.name("color").value(hex);
        out.name("chroma").value(false);
        out.endObject();
    }
    
    @Override
    public Color read(JsonReader in) throws IOException {
        // Stays null if the object has no color field.
        Color color = null;
        in.beginObject();
        while (in.hasNext()) {
            final String name = in.nextName();
            if (name.equals("color")) {
                color = parseHexColor(in.nextString());
            }
            else if (name.equals("chroma")) {
                // The value is read only to move the reader past it.
                in.nextBoolean();
            }
        }
        in.endObject();
        return color;
    }
    
    /**
     * Expects a leading # character followed by 6 or 9 or more characters; only characters 1 to 8
     * are read.
     */
    private static Color parseHexColor(@NotNull final String hex) {
        final int r = Integer.valueOf(hex.substring(1, 3), 16);
        final int g = Integer.valueOf(hex.substring(3, 5), 16);
        final int b = Integer.valueOf(hex.substring(5, 7), 16);
        // #ff0080 gives Color(255, 0, 128) with full alpha, while #ff008040 gives the same color
        // with alpha 64.
        if (hex.length() > 7) {
            final int a = Integer.valueOf(hex.substring(7, 9), 16);
            return new Color(r, g, b, a);
        }
        return new Color(r, g, b);
    }
}
