/*
 * Writes a CustomMenu to JSON as an object with two string fields: "name", which holds the menu
 * name after TextUtils.translate, and "slug". The Gson read and write overrides only delegate to
 * the named helper methods.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CustomMenuTypeAdapter extends TypeAdapter<CustomMenu> {
    public void writeCustomMenu(JsonWriter jsonWriter, CustomMenu customMenu) throws IOException {
        jsonWriter.beginObject();
        // The stored name is passed through TextUtils.translate first, so the JSON holds the
        // translated text rather than the raw value.
        jsonWriter.name("name").value(TextUtils.translate(customMenu.getName()));
        jsonWriter.name("slug").value(customMenu.getSlug());
        jsonWriter.endObject();
    }

    public CustomMenu readCustomMenu(JsonReader jsonReader) throws IOException {
        return null;
    }

    @Override
    public CustomMenu read(JsonReader jsonReader) throws IOException {
        return readCustomMenu(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, CustomMenu menuItem) throws IOException {
        writeCustomMenu(jsonWriter, menuItem);
    }
}
