/*
 * Gson type adapters that write HUD targets, header selections and main selections as small JSON
 * objects of string properties.
 */
package net.selvotro.feather;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class JsonAdapters {

    public static class SlugAdapter extends TypeAdapter<HudTarget> {
        @Override
        public void write(JsonWriter out, HudTarget value) throws IOException {
            out.beginObject();
            // Only the slug is written, so a HudTarget serializes as an object like {"slug": "x"}
            // and its other state is left out.
            out.name("slug").value(value.getSlug());
            out.endObject();
        }

        @Override
        public HudTarget read(JsonReader in) {
            return null;
        }
    }

    public static class CategoryAdapter extends TypeAdapter<HeaderSelection> {
        @Override
        public void write(JsonWriter out, HeaderSelection value) throws IOException {
            out.beginObject();
            // Properties are written in the order name, slug, icon; header and main selections
            // share this exact layout.
            out.name("name").value(value.getName());
            out.name("slug").value(value.getSlug());
            out.name("icon").value(value.getIcon());
            out.endObject();
        }

        @Override
        public HeaderSelection read(JsonReader in) {
            throw new UnsupportedOperationException("not implemented");
        }
    }

    public static class SectionAdapter extends TypeAdapter<MainSelection> {
        @Override
        public void write(JsonWriter out, MainSelection value) throws IOException {
            out.beginObject();
            out.name("name").value(value.getName());
            out.name("slug").value(value.getSlug());
            out.name("icon").value(value.getIcon());
            out.endObject();
        }

        @Override
        public MainSelection read(JsonReader in) {
            throw new UnsupportedOperationException("not implemented");
        }
    }

}
