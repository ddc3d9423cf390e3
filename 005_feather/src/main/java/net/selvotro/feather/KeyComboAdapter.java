/*
 * Converts a KeyCombo to and from JSON as an object with a "keys" array and a "display" name. Each
 * key id is translated through TypeLookup in both directions. Reading uses only "keys" and skips
 * every other field, including "display", so the combo is rebuilt from the ids alone.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyComboAdapter extends TypeAdapter<KeyCombo> {
    @Override
    public void write(JsonWriter out, KeyCombo value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("keys");
        out.beginArray();
        for (int id : value.getKeys()) {
            // Writes fromId(id).getHeight(), while read stores fromAltId(n).getWidth(). A round
            // trip returns the same ids only if those two lookups lead back to the original id.
            out.value(TypeLookup.fromId(id).getHeight());
        }
        out.endArray();
        out.name("display").value(value.getName());
        out.endObject();
    }

    @Override
    public KeyCombo read(JsonReader in) throws IOException {
        // Unlike write, read has no null branch, so a JSON null here makes beginObject throw.
        in.beginObject();
        List<Integer> ids = new ArrayList<>();
        while (in.hasNext()) {
            String name = in.nextName();

            if (name.equals("keys")) {
                in.beginArray();
                while (in.hasNext()) {
                    ids.add(TypeLookup.fromAltId(in.nextInt()).getWidth());
                }
                in.endArray();
            } else {
                in.skipValue();
            }
        }
        in.endObject();

        // A missing or empty "keys" array yields a combo with an empty id array.
        int[] raw = ids.stream().mapToInt(i -> i).toArray();
        return new KeyCombo(raw);
    }
}
