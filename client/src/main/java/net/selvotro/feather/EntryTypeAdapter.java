/*
 * Gson adapter that writes a HudChoice as a JSON object with name, slug and icon, in that order;
 * read always throws UnsupportedOperationException.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import lombok.SneakyThrows;

public class EntryTypeAdapter extends TypeAdapter<HudSelectionPayload.HudChoice> {

    @Override
    @SneakyThrows
    public void write(JsonWriter out, HudSelectionPayload.HudChoice value) {
        out.beginObject();
        out.name("name").value(value.getName());
        out.name("slug").value(value.getSlug());
        out.name("icon").value(value.getIcon());
        out.endObject();
    }

    @Override
    public HudSelectionPayload.HudChoice read(JsonReader in) {
        throw new UnsupportedOperationException("not implemented");
    }
}
