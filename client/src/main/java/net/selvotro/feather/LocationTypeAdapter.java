/*
 * Serializes an item entry for Gson as an object holding only its id string under location, and
 * rebuilds an entry from that string on read.
 */
package net.selvotro.feather;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class LocationTypeAdapter extends TypeAdapter<LightLevelOverlay.ItemEntry> {

    @Override
    public void write(JsonWriter out, LightLevelOverlay.ItemEntry value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("location").value(value.id.toString());
        out.endObject();
    }

    @Override
    public LightLevelOverlay.ItemEntry read(JsonReader in) throws IOException {
        // JSON null maps to a null entry, matching the null case in write.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        in.beginObject();
        String location = null;

        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "location":
                    location = in.nextString();
                    break;
            }
        }
        in.endObject();

        // If the object has no location key, the entry is built from null.
        return new LightLevelOverlay.ItemEntry(location);
    }
}
