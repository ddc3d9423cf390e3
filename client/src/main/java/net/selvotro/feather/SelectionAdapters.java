/*
 * Gson adapters that only serialize: each write emits a flat JSON object of string fields, while
 * read either throws UnsupportedOperationException or returns null. SelectionAdapterFactory
 * supplies SelectionTypeAdapter for ProjectInfo and any subtype. For other types it returns null,
 * so Gson moves on to its next factory. NamedItemTypeAdapter and SlugTypeAdapter are not produced
 * by the factory.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SelectionAdapters {

    public static class NamedItemTypeAdapter extends TypeAdapter<HeaderSelection> {

        @Override
        public void write(JsonWriter out, HeaderSelection value) throws IOException {
            out.beginObject();
            out.name("name").value(value.getName());
            out.name("slug").value(value.getSlug());
            out.name("icon").value(value.getIcon());
            out.endObject();
        }

        @Override
        public HeaderSelection read(JsonReader in) throws IOException {
            // Deserializing HeaderSelection through this adapter always fails, so it can only
            // write output.
            throw new UnsupportedOperationException("not implemented");
        }
    }

    public static class SelectionAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // isAssignableFrom matches subclasses too, so a ProjectInfo subtype is written with
            // only these three fields.
            if (ProjectInfo.class.isAssignableFrom(type.getRawType())) {
                // The unchecked cast holds because T is ProjectInfo or one of its subtypes here.
                return (TypeAdapter<T>) new SelectionTypeAdapter();
            }

            return null;
        }
    }

    public static class SlugTypeAdapter extends TypeAdapter<HudTarget> {

        @Override
        public void write(JsonWriter out, HudTarget value) throws IOException {
            out.beginObject();
            // Writes only the slug, giving an object such as {"slug": ...}.
            out.name("slug").value(value.getSlug());
            out.endObject();
        }

        @Override
        public HudTarget read(JsonReader in) throws IOException {
            // Returns null without reading any tokens from the reader.
            return null;
        }
    }

    public static class SelectionTypeAdapter extends TypeAdapter<ProjectInfo> {
        @Override
        public void write(JsonWriter out, ProjectInfo value) throws IOException {
            out.beginObject();
            out.name("name").value(value.getName());
            out.name("slug").value(value.getSlug());
            out.name("icon").value(value.getIcon());
            out.endObject();
        }

        @Override
        public ProjectInfo read(JsonReader in) throws IOException {
            throw new UnsupportedOperationException("not implemented");
        }
    }
}
