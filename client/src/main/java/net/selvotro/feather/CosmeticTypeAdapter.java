package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Serializes only the name and slug. The name is translated first and the slug is written
 * unchanged.
 */
public class CosmeticTypeAdapter extends TypeAdapter<Cosmetic> {

    @Override
    public void write(JsonWriter out, Cosmetic cosmetic) throws IOException {
        out.beginObject();

        out.name("name").value(TextUtil.translate(cosmetic.getName()));
        out.name("slug").value(cosmetic.getSlug());

        out.endObject();
    }

    @Override
    public Cosmetic read(JsonReader in) {
        return null;
    }
}
