/*
 * Converts ChromaColor to and from a JSON object holding a chroma flag and a hex color string that
 * includes alpha.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Color;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ChromaColorAdapter extends TypeAdapter<ChromaColor> {

    @Override
    public void write(JsonWriter out, ChromaColor value) throws IOException {
        if(value == null){
            out.nullValue();
            return;
        }

        Color color = value.getColor();

        // Every alpha is written as eight digits, e.g. (255,128,0,64) gives "#ff800040", and reads
        // back unchanged.
        String c = String.format(
                "#%02x%02x%02x%02x",
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                color.getAlpha()
        );

        out.beginObject();
        out.name("chroma").value(value.isChroma());
        out.name("color").value(c);
        out.endObject();

    }

    @Override
    public ChromaColor read(JsonReader in) throws IOException {
        // Fields may arrive in any order. A missing chroma stays false and a missing color stays
        // null.
        in.beginObject();
        boolean chroma = false;
        Color color = null;
        while(in.hasNext()){
            switch (in.nextName()){
                case "chroma":
                    chroma = in.nextBoolean();
                    break;
                case "color":
                    color = parseHexColor(in.nextString());
                    break;
            }
        }
        in.endObject();
        return new ChromaColor(chroma, color);
    }

    private static Color parseHexColor(@NotNull String hexColor) {
        // Expects one leading character followed by hex pairs. Seven characters give an opaque
        // color: #ff8000 reads as (255,128,0,255). Longer strings take alpha from characters 7 and
        // 8. Shorter strings, eight-character strings and non-hex digits throw.
        int r = Integer.valueOf(hexColor.substring(1, 3), 16);
        int g = Integer.valueOf(hexColor.substring(3, 5), 16);
        int b = Integer.valueOf(hexColor.substring(5, 7), 16);
        if(hexColor.length() > 7){
            int a = Integer.valueOf(hexColor.substring(7, 9), 16);
            return new Color(r, g, b, a);
        }
        return new Color(r, g, b);
    }
}
