/*
 * A request whose action is THEME_GET, carrying a theme reference that Gson serializes under the
 * key "ref".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ThemeReferenceRequest implements ActionProvider {
    @SerializedName("ref")
    private final String reference;

    public ThemeReferenceRequest(String ref) {
        this.reference = ref;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.THEME_GET;
    }
}
