/*
 * Gson-mapped holder for three optional link strings that reports SET_OVERLAY_BACKGROUND as its
 * action through ActionProvider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModLinks implements ActionProvider {
    /**
     * The fields have no getters here; they are filled by the constructor or by Gson through these
     * serialized names.
     */
    @SerializedName(value = "homepage")
    @Nullable
    private final String homepage;

    @SerializedName(value = "modMenu")
    @Nullable
    private final String modMenu;
    @SerializedName(value = "other")
    @Nullable
    private final String other;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_OVERLAY_BACKGROUND;
    }

    public ModLinks(String homepage, String modMenu, String other) {
        this.homepage = homepage;
        this.modMenu = modMenu;
        this.other = other;
    }
}
