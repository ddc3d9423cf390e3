/*
 * Gson-mapped wrapper that holds a single ModuleConfig2 under the JSON key "settings" and exposes
 * it through a getter.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SettingsHolder {

    @SerializedName("settings")
    @NotNull
    private final ModuleConfig2 settings;

    public SettingsHolder(final @NotNull ModuleConfig2 settings) {
        this.settings = settings;
    }

    @NotNull
    public ModuleConfig2 getSettings() {
        return this.settings;
    }

}
