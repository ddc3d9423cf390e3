/*
 * Carries a theme JSON document as a message whose action is THEME_AUTO_FIX. When Gson serializes
 * the request, the document is written under the key "document" through JsonElementAdapter.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ThemeDraftRequest implements ActionProvider {
    @SerializedName("document")
    @JsonAdapter(JsonElementAdapter.class)
    private final JsonObject document;

    public ThemeDraftRequest(JsonObject document) {
        this.document = document;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.THEME_AUTO_FIX;
    }
}
