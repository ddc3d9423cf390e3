/*
 * Gson adapter that stores a KeyBinding as an object with its key codes, translated through
 * KeyCodeMappings into common codes, and its display name. Reading maps the codes back to key
 * codes.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyGroupTypeAdapter extends TypeAdapter<KeyBinding> {
    @Override
    public void write(@NotNull JsonWriter out, @Nullable KeyBinding value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();

        out.name("keys");
        out.beginArray();
        // Key order is kept, so a binding with keys [a, b] writes their two common codes in that
        // same order.
        for (int keyCode : value.getKeys()) {
            out.value(KeyCodeMappings.fromKeyCode(keyCode).getCommonKeyCode());
        }

        out.endArray();

        out.name("display").value(value.getName());
        
        out.endObject();
    }

    @Override
    public KeyBinding read(@NotNull JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        in.beginObject();

        List<Integer> keys = new ArrayList<>();
        // Only the keys array is read. display and any other field are skipped, so no name is
        // passed to the new KeyBinding.
        while (in.hasNext()) {
            String name = in.nextName();
            if (name.equals("keys")) {
                in.beginArray();
                while (in.hasNext()) {
                    keys.add(KeyCodeMappings.fromCommonKeyCode(in.nextInt()).getKeyCode());
                }
                in.endArray();
            } else {
                in.skipValue();
            }
        }

        in.endObject();

        // An object without a keys field gives an empty key array.
        return new KeyBinding(keys.stream().mapToInt(it -> it).toArray());
    }
}
