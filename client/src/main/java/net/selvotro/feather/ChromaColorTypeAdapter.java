package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Color;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The JSON shape is {"chroma": bool, "color": "#rrggbb" or "#rrggbbaa"}, using lowercase hex with
 * two digits per channel.
 */
public class ChromaColorTypeAdapter extends TypeAdapter<ColorSetting> {

    @Override
    public void write(JsonWriter out, ColorSetting value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        Color color = value.getColor();

        // Every alpha is written as eight digits, e.g. (255,128,0,0) gives "#ff800000", and reads
        // back unchanged.
        String hexColor = String.format("#%02x%02x%02x%02x", color.getRed(), color.getGreen(),
                color.getBlue(), color.getAlpha());

        out.beginObject();

        out.name("chroma").value(value.isChroma());
        out.name("color").value(hexColor);

        out.endObject();
    }

    @Override
    public ColorSetting read(JsonReader in) throws IOException {
        in.beginObject();

        boolean chroma = false;
        // If the object has no "color" key, the ColorSetting is built with a null color. A missing
        // "chroma" key reads as false.
        Color color = null;

        while (in.hasNext()) {
            switch (in.nextName()) {
                case "chroma":
                    chroma = in.nextBoolean();
                    break;
                case "color":
                    color = parseColor(in.nextString());
                    break;
            }
        }

        in.endObject();

        return new ColorSetting(chroma, color);
    }


    /**
     * Expects a leading '#' followed by hex pairs. Any string longer than seven characters has
     * characters 7-8 read as alpha, so "#ff8000ff" becomes (255,128,0,255).
     */
    private static Color parseColor(@NotNull String colorString) {
        int r = Integer.valueOf(colorString.substring(1, 3), 16);
        int g = Integer.valueOf(colorString.substring(3, 5), 16);
        int b = Integer.valueOf(colorString.substring(5, 7), 16);

        if (colorString.length() > 7) {
            int a = Integer.valueOf(colorString.substring(7, 9), 16);

            return new Color(r, g, b, a);
        } else {
            // This three-argument Color constructor makes the color fully opaque.
            return new Color(r, g, b);
        }
    }
}
