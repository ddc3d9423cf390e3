/*
 * Wraps the per-module sidebar settings map, serialized by Gson under the key "sidebar", and
 * reports LOAD_SIDEBAR_SETTINGS as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarConfig implements ActionProvider {
    @SerializedName("sidebar")
    @NotNull
    private final Map<ModuleType, SettingsHolder> sidebars;

    public SidebarConfig(@NotNull Map<ModuleType, SettingsHolder> sidebars) {
        this.sidebars = sidebars;
    }

    @NotNull
    public Map<ModuleType, SettingsHolder> getSidebars() {
        // Returns the constructor's map itself, so changes made through it affect this object.
        return this.sidebars;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_SIDEBAR_SETTINGS;
    }
}
