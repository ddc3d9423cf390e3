/*
 * Converts java.awt.Color to and from a JSON object whose "color" field holds a hex string and
 * whose "chroma" field is written as false and skipped on read.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Color;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ColorTypeAdapter extends TypeAdapter<Color> {

  @Override
  public void write(JsonWriter jsonWriter, Color color) throws IOException {
    if (color == null) {
      jsonWriter.nullValue();
      return;
    }

    jsonWriter.beginObject();
    // Each channel becomes two lowercase hex digits with alpha last, e.g. red 255, green 0, blue
    // 128, alpha 255 gives #ff0080ff.
    String hexColor = String.format("#%02x%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    jsonWriter.name("color").value(hexColor);
    jsonWriter.name("chroma").value(false);
    jsonWriter.endObject();
  }

  @Override
  public Color read(JsonReader jsonReader) throws IOException {
    Color color = null;
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String name = jsonReader.nextName();

      if (name.equals("color")) {
        String colorString = jsonReader.nextString();
        color = parseColor(colorString);
      } else if (name.equals("chroma")) {
        // The chroma value is consumed so the reader moves past it, then discarded.
        jsonReader.nextBoolean();
      }
    }
    jsonReader.endObject();
    // Stays null when the object had no color field.
    return color;
  }

  private static Color parseColor(@NotNull String str) {
    int colR = Integer.valueOf(str.substring(1, 3), 16);
    int colG = Integer.valueOf(str.substring(3, 5), 16);
    int colB = Integer.valueOf(str.substring(5, 7), 16);
    // Longer strings take alpha from characters 7 and 8, while a seven-character #rrggbb yields an
    // opaque Color.
    if (str.length() > 7) {
      int colA = Integer.valueOf(str.substring(7, 9), 16);
      return new Color(colR, colG, colB, colA);
    } else {
      return new Color(colR, colG, colB);
    }
  }
}
