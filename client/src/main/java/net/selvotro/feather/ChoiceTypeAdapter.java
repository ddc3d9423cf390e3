/*
 * Writes a selection choice as a JSON object with name, slug and icon fields, in that order.
 * Reading is unsupported and always throws UnsupportedOperationException.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ChoiceTypeAdapter extends TypeAdapter<HudSelectionPacket.Choice> {

    @Override
    public void write(JsonWriter out, HudSelectionPacket.Choice value) throws IOException {
        // The value must be non-null: getName is called on it before anything is written.
        out.beginObject();
        out.name("name").value(value.getName());
        out.name("slug").value(value.getSlug());
        out.name("icon").value(value.getIcon());
        out.endObject();
    }

    @Override
    public HudSelectionPacket.Choice read(JsonReader in) {
        throw new UnsupportedOperationException("not implemented");
    }
}
