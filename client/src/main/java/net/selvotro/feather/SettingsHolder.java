/*
 * Gson-serialisable wrapper that stores one ModuleConfig under the JSON key "settings"; the field
 * is final and is read only through its getter.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SettingsHolder {

    @SerializedName("settings")
    @NotNull
    private final ModuleConfig settings;

    public SettingsHolder(@NotNull ModuleConfig settings) {
        this.settings = settings;
    }

    @NotNull
    public ModuleConfig getSettings() {
        return this.settings;
    }

}
