/*
 * Gson adapter that turns an item entry into a one-key JSON object holding its id under
 * "location", and back. The overridden write and read only delegate to writeEntry and readEntry,
 * and a JSON null maps to a null entry in both directions.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ResourceLocationAdapter extends TypeAdapter<DropPreventionModule.ItemEntry> {
    /**
     * Writes {"location": "<string>"}. A null entry is written as JSON null.
     */
    public void writeEntry(JsonWriter jsonWriter, DropPreventionModule.ItemEntry entry) throws IOException {
        if (entry == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("location").value(entry.id);
        jsonWriter.endObject();
    }

    /**
     * Expects an object. If no "location" key is present, the entry is built with null.
     */
    public DropPreventionModule.ItemEntry readEntry(JsonReader jsonReader) throws IOException {
        // Peeking first lets a JSON null be consumed here, since beginObject would fail on it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        jsonReader.beginObject();
        String resourceLocation = null;
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "location":
                    // If "location" appears twice, the later value wins.
                    resourceLocation = jsonReader.nextString();
                    break;
                default:
                    // Other keys are skipped whole, nested values included, so extra fields do not
                    // break reading.
                    jsonReader.skipValue();
                    break;
            }
        }
        // Closing the object leaves the reader at the next value.
        jsonReader.endObject();
        return new DropPreventionModule.ItemEntry(resourceLocation);
    }

    @Override
    public void write(JsonWriter jsonWriter, DropPreventionModule.ItemEntry entry) throws IOException {
        this.writeEntry(jsonWriter, entry);
    }

    @Override
    public DropPreventionModule.ItemEntry read(JsonReader jsonReader) throws IOException {
        return this.readEntry(jsonReader);
    }

}
