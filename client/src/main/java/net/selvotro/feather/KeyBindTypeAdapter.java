/*
 * Converts KeyCombo objects to and from JSON holding a "keys" array and a "display" name, mapping
 * each key through KeyCodeMappings between the combo's codes and common key codes; read() and
 * write() only delegate to the two public methods.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyBindTypeAdapter extends TypeAdapter<KeyCombo> {
    /**
     * A null combo is written as JSON null; otherwise the array keeps the order of getKeys().
     */
    public void writeKeyBind(JsonWriter out, KeyCombo keyBind) throws IOException {
        if (keyBind == null) {
            out.nullValue();
            return;
        }

        out.beginObject();

        out.name("keys");
        out.beginArray();
        for (final int key : keyBind.getKeys()) {
            out.value(KeyCodeMappings.fromKeyCode(key).getCommonKeyCode());
        }

        out.endArray();

        out.name("display").value(keyBind.getName());

        out.endObject();
    }

    /**
     * Only the keys array is read back, each value reversed through fromCommonKeyCode; any other
     * field, display included, is skipped, so the KeyCombo is built from the keys alone.
     */
    public KeyCombo readKeyBind(JsonReader in) throws IOException {
        in.beginObject();

        final List<Integer> keys = new ArrayList<>();

        while (in.hasNext()) {
            final String name = in.nextName();
            if (name.equals("keys")) {
                in.beginArray();

                while (in.hasNext()) {
                    int key = KeyCodeMappings.fromCommonKeyCode(in.nextInt()).getKeyCode();

                    keys.add(key);
                }

                in.endArray();
            } else {
                in.skipValue();
            }
        }

        in.endObject();

        return new KeyCombo(keys.stream().mapToInt(i -> i).toArray());
    }


    @Override
    public KeyCombo read(JsonReader reader) throws IOException {
        return readKeyBind(reader);
    }

    @Override
    public void write(JsonWriter writer, KeyCombo o) throws IOException {
        writeKeyBind(writer, o);
    }
}
