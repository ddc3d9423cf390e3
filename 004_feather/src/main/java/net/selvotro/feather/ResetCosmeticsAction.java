/*
 * Message payload of type RESET_COSMETICS_SETTINGS carrying a list of cosmetic strings. Gson
 * serializes the list under the key cosmetics. getCosmetics returns the stored list itself, not a
 * copy.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResetCosmeticsAction implements ConfigEntry {

    @SerializedName("cosmetics")
    @NotNull
    private final List<String> cosmetics;

    public ResetCosmeticsAction(@NotNull List<String> cosmetics) {
        this.cosmetics = cosmetics;
    }

    public @NotNull List<String> getCosmetics() {
        return cosmetics;
    }

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.RESET_COSMETICS_SETTINGS;
    }
}
