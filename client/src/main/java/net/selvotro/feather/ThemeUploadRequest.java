/*
 * A request message carrying one JSON object, serialized under the key document through
 * JsonElementAdapter. It is always tagged THEME_PREVIEW, whatever the document holds.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ThemeUploadRequest implements ActionProvider {

    @SerializedName("document")
    @JsonAdapter(JsonElementAdapter.class)
    private final JsonObject document;

    public ThemeUploadRequest(JsonObject document) {
        this.document = document;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.THEME_PREVIEW;
    }
}
