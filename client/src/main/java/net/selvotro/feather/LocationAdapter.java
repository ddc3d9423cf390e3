/*
 * Gson adapter for DropPreventionModule.ItemEntry, written as an object whose "location" field
 * holds id.toString(). Reading collects that field and builds a new entry from it, and JSON null
 * maps to null both ways.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LocationAdapter extends TypeAdapter<DropPreventionModule.ItemEntry> {

    @Override
    public void write(JsonWriter out, DropPreventionModule.ItemEntry value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("location").value(value.id.toString());
        out.endObject();
    }

    @Override
    public DropPreventionModule.ItemEntry read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        in.beginObject();

        String location = null;

        // Only "location" is captured; if the key never appears, location stays null and the
        // constructor receives null.
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "location":
                    location = in.nextString();
                    break;
            }
        }

        in.endObject();

        return new DropPreventionModule.ItemEntry(location);
    }

}
