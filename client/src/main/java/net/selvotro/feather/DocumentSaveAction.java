/*
 * Holds a save request for Gson to serialise under the annotated names: an optional id, a name, a
 * JSON document, an optional expected version and the anyway flag. getAction tags it as
 * THEME_SAVE.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocumentSaveAction implements ActionProvider {

    @SerializedName("id")
    @Nullable
    private final String id;

    @SerializedName("name")
    private final String name;

    @SerializedName("document")
    @JsonAdapter(JsonElementAdapter.class)
    private final JsonObject document;

    @SerializedName("expectedVersion")
    @Nullable
    private final Long expectedVersion;

    @SerializedName("anyway")
    private final boolean anyway;

    public DocumentSaveAction(@Nullable String id, String name, JsonObject document, @Nullable Long expectedVersion, boolean anyway) {
        this.id = id;
        this.name = name;
        this.document = document;
        this.expectedVersion = expectedVersion;
        this.anyway = anyway;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.THEME_SAVE;
    }
}
