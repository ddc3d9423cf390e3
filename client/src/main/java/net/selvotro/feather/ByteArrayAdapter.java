/*
 * A Gson adapter that writes a byte array as a JSON array of unsigned numbers and reads such an
 * array back. A JSON null maps to a null array in both directions.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(JsonWriter writer, byte[] value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginArray();
        for (byte b : value) {
            // Masking with 0xFF writes each byte in the range 0..255; for example, byte -1 is
            // written as 255.
            writer.value(b & 0xFF);
        }
        writer.endArray();
    }

    @Override
    public byte[] read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        reader.beginArray();
        List<Byte> bytes = new ArrayList<>();
        // Reads numbers until it meets a token that is not a number; endArray then throws if that
        // token is not the closing bracket.
        while (reader.peek() == JsonToken.NUMBER) {
            // The narrowing cast restores the signed byte, so 255 reads back as -1; values outside
            // 0..255 wrap, so 256 becomes 0.
            bytes.add((byte) reader.nextInt());
        }
        reader.endArray();
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            array[i] = bytes.get(i);
        }
        return array;
    }
}
