/*
 * Gson-serializable payload that pairs every Module.Category constant with the supplied module
 * list and identifies itself as a BUILD_MOD_SETTINGS action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModBuildSettings implements ActionProvider {

    @SerializedName("categories")
    @NotNull
    private final Module.Category[] categories = Module.Category.values();

    @SerializedName("mods")
    @NotNull
    private final List<Module> mods;

    public ModBuildSettings(@NotNull List<Module> modules) {
        this.mods = modules;
    }

    @NotNull
    public Module.Category[] getCategories() {
        return this.categories;
    }

    @NotNull
    public List<Module> getMods() {
        return this.mods;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.BUILD_MOD_SETTINGS;
    }
}
