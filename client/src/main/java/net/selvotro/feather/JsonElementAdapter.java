/*
 * Writes Gson JSON trees by walking them recursively onto a JsonWriter, keeping null members, and
 * reads by delegating to Gson's JsonParser.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Writes JSON elements with null serialization enabled, keeping null members.
 */
public final class JsonElementAdapter extends TypeAdapter<JsonElement> {
    /**
     * JsonWriter drops a member name followed by null when null serialization is off, so it is
     * switched on for the whole tree. The caller's setting is restored in finally, even if writing
     * throws.
     */
    @Override
    public void write(final JsonWriter out, final JsonElement value) throws IOException {
        final boolean last = out.getSerializeNulls();
        out.setSerializeNulls(true);
        try {
            writeElement(out, value);
        } finally {
            out.setSerializeNulls(last);
        }
    }

    private static void writeElement(final JsonWriter out, final JsonElement value) throws IOException {
        // A Java null and a JsonNull both write a JSON null, so the member's key is still written.
        if (value == null || value.isJsonNull()) {
            out.nullValue();
        } else if (value.isJsonPrimitive()) {
            final JsonPrimitive primitive = value.getAsJsonPrimitive();

            if (primitive.isNumber()) {
                // Writing the Number itself keeps its own text rather than converting it through a
                // double.
                out.value(primitive.getAsNumber());
            } else if (primitive.isBoolean()) {
                out.value(primitive.getAsBoolean());
            } else {
                out.value(primitive.getAsString());
            }
        } else if (value.isJsonArray()) {
            out.beginArray();
            for (final JsonElement element : ((JsonArray) value)) {
                writeElement(out, element);
            }
            out.endArray();
        } else {
            // Whatever is neither null, primitive nor array is written as an object.
            out.beginObject();
            for (final Map.Entry<String, JsonElement> member : ((JsonObject) value).entrySet()) {
                out.name(member.getKey());
                writeElement(out, member.getValue());
            }
            out.endObject();
        }
    }

    @Override
    public JsonElement read(final JsonReader in) throws IOException {
        return JsonParser.parseReader(in);
    }
}
