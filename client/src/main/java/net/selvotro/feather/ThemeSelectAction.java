/*
 * Action that selects a theme by mode and optional reference and identifies itself as a
 * THEME_SELECT message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThemeSelectAction implements ActionProvider {

    @SerializedName("mode")
    private final String mode;

    /**
     * Gson writes the fields under "mode" and "ref", and by default leaves out a null reference.
     */
    @SerializedName("ref")
    private final @Nullable String reference;

    public ThemeSelectAction(String mode, @Nullable String ref) {
        this.mode = mode;
        this.reference = ref;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.THEME_SELECT;
    }
}
