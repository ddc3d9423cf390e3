/*
 * Carries a mod list together with every mod category as a BUILD_MOD_SETTINGS message, with the
 * SerializedName annotations fixing the JSON keys.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BuildModSettingsPacket implements ActionProvider {

    /**
     * Taken from all enum constants when an instance is built, so the sent categories follow the
     * enum's declaration order, not the mod list.
     */
    @SerializedName("categories")
    @NotNull
    private final ModMetadata2.ModCategory[] categories =
            ModMetadata2.ModCategory.values();

    @SerializedName("mods")
    @NotNull
    private final List<ModMetadata2> mods;

    /**
     * Keeps the caller's list itself, so later changes to it show up through getMods.
     */
    public BuildModSettingsPacket(@NotNull List<ModMetadata2> mods) {
        this.mods = mods;
    }
    @NotNull
    public ModMetadata2.ModCategory[] getCategories() {
        return categories;
    }

    @NotNull
    public List<ModMetadata2> getMods() {
        return mods;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.BUILD_MOD_SETTINGS;
    }
}
