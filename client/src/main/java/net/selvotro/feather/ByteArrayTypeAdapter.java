/*
 * Serializes a byte array with Gson as a JSON array of unsigned numbers from 0 to 255 and reads
 * such an array back, keeping JSON null as null. Reading casts each int to byte, so 255 comes back
 * as -1, matching what write produced for -1. A non-number element stops the loop, and endArray
 * then throws.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayTypeAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(JsonWriter out, byte[] value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (byte x : value) {
            out.value(x & 0xFF); // Convert signed byte to unsigned
        }
        out.endArray();
    }

    @Override
    public byte[] read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        in.beginArray();
        List<Byte> bytes = new ArrayList<>();
        while (in.peek() == JsonToken.NUMBER) {
            bytes.add((byte) in.nextInt());
        }
        in.endArray();
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }
}
