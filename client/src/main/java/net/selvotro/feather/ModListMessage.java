/*
 * A message with action BUILD_MOD_SETTINGS; Gson serialises every Module.Category value under
 * "categories" and the given mod list under "mods".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModListMessage implements ActionProvider {

    /**
     * Filled from values() at construction, so the array lists all categories in declaration
     * order.
     */
    @SerializedName("categories")
    @NotNull
    private final Module.Category[] categories = Module.Category.values();

    @SerializedName("mods")
    @NotNull
    private final List<ModInfo> mods;

    public ModListMessage(@NotNull List<ModInfo> mods) {
        this.mods = mods;
    }

    @NotNull
    public Module.Category[] getCategories() {
        return categories;
    }

    @NotNull
    public List<ModInfo> getMods() {
        return mods;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.BUILD_MOD_SETTINGS;
    }

}
