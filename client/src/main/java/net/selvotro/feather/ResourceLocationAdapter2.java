/*
 * Gson adapter that only reads: a JSON string is turned into a class_2960 through
 * Identifiers.fromPath, while write always throws IOException, so serialising this type fails.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.minecraft.class_2960;

public class ResourceLocationAdapter2 extends TypeAdapter<class_2960> {

    @Override
    public void write(JsonWriter jsonWriter, class_2960 resourceLocation) throws IOException {
        throw new IOException("operation unsupported");
    }

    @Override
    public class_2960 read(JsonReader jsonReader) throws IOException {
        String resourceLocation = jsonReader.nextString();
        return Identifiers.fromPath(resourceLocation);
    }

}
