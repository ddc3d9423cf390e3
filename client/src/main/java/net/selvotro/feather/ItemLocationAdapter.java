/*
 * Converts ItemEntry values to and from JSON for the saved item selection. Writing emits JSON null
 * or an object with a single "location" name. Reading accepts null or an object, keeps the last
 * "location" string seen, and rebuilds the entry through the String constructor.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemLocationAdapter extends TypeAdapter<LightLevelOverlay.ItemEntry> {

    @Override
    public void write(JsonWriter out, LightLevelOverlay.ItemEntry value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("location").value(value.id);
        out.endObject();
    }

    @Override
    public LightLevelOverlay.ItemEntry read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        in.beginObject();

        // Stays null when the object has no location name, and that null is what the constructor
        // receives.
        String location = null;

        while (in.hasNext()) {
            switch (in.nextName()) {
                case "location":
                    location = in.nextString();
                    break;
            }
        }

        in.endObject();
        return new LightLevelOverlay.ItemEntry(location);
    }
}
