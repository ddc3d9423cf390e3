/*
 * Writes a ChoiceSelection.Choice as a JSON object with name, slug and icon fields. Reading always
 * throws, so this adapter serves only for output.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SelectionTypeAdapter extends TypeAdapter<ChoiceSelection.Choice> {
    @Override
    public void write(JsonWriter out, ChoiceSelection.Choice selection) throws IOException {
        out.beginObject();
        out.name("name").value(selection.getName());
        out.name("slug").value(selection.getSlug());
        out.name("icon").value(selection.getIcon());
        out.endObject();
    }

    @Override
    public ChoiceSelection.Choice read(JsonReader in) throws IOException {
        throw new UnsupportedOperationException("not implemented");
    }
}
