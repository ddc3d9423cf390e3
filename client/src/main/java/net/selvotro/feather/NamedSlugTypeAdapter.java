/*
 * Gson adapter that writes a CustomMenu as a JSON object with its slug and its name passed through
 * TextUtil.translate.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class NamedSlugTypeAdapter extends TypeAdapter<CustomMenu> {
    @Override
    public void write(@NotNull final JsonWriter out, final CustomMenu value) throws IOException {
        out.beginObject();
        
        // The name is stored translated, not as the raw value getName returns.
        out.name("name").value(TextUtil.translate(value.getName()));
        out.name("slug").value(value.getSlug());
        
        
        out.endObject();
    }
    
    @Override
    public CustomMenu read(final @NotNull JsonReader in) {
        return null;
    }
}
