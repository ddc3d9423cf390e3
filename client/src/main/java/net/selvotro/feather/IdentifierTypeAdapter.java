package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.minecraft.class_2960;

/**
 * Reads {@link class_2960} values from JSON strings; writing is unsupported.
 */
public class IdentifierTypeAdapter extends TypeAdapter<class_2960> {

    @Override
    public void write(JsonWriter out, class_2960 value) {
        // Throws the checked IOException even though this override declares no exceptions.
        throw sneakyThrow(new IOException("operation unsupported"));
    }

    @Override
    public class_2960 read(JsonReader in) throws IOException {
        // The JSON token must be a string. A JSON null makes nextString throw instead of producing
        // null.
        return Identifiers.fromPath(in.nextString());
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
