package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the launcher to delete the theme with the given reference, serialized under the key "ref".
 */
public class ThemeDeleteAction implements ActionProvider {
    @SerializedName("ref")
    private final String reference;

    public ThemeDeleteAction(String ref) {
        this.reference = ref;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.THEME_DELETE;
    }
}
