/*
 * Converts LightLevelOverlay.ItemEntry to and from a JSON object of the form {"location": "<id>"},
 * and maps a null entry to JSON null in both directions. Reading builds a new ItemEntry from the
 * location string. Any other field is skipped.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ResourceLocationTypeAdapter extends TypeAdapter<LightLevelOverlay.ItemEntry> {
    public void writeLocation(JsonWriter jsonWriter, LightLevelOverlay.ItemEntry itemEntry) throws IOException {
        if (itemEntry == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        // The id is written through its toString form, and readLocation passes that same string to
        // the ItemEntry constructor.
        jsonWriter.name("location").value(itemEntry.id.toString());
        jsonWriter.endObject();
    }

    public LightLevelOverlay.ItemEntry readLocation(JsonReader jsonReader) throws IOException {
        // A JSON null must be consumed with nextNull, or the reader would be left on an unread
        // token.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        jsonReader.beginObject();
        String resourceLocation = null;
        // If "location" appears more than once, the last value wins. If it is absent, the entry is
        // built with a null string.
        while (jsonReader.hasNext()) {
            String jsonName = jsonReader.nextName();
            switch (jsonName) {
                case "location":
                    resourceLocation = jsonReader.nextString();
                    break;
                default:
                    // Unknown fields are skipped, so extra keys in the file do not break parsing.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return new LightLevelOverlay.ItemEntry(resourceLocation);
    }

    @Override
    public LightLevelOverlay.ItemEntry read(JsonReader jsonReader) throws IOException {
        return readLocation(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, LightLevelOverlay.ItemEntry itemEntry) throws IOException {
        writeLocation(jsonWriter, itemEntry);
    }
}
