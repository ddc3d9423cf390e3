/*
 * Carries per-module sidebar settings as an action of type LOAD_SIDEBAR_SETTINGS. Gson writes the
 * map under the JSON key "sidebar", and the getter returns the same map passed in.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarSettingsMessage implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final Map<ModuleType, SettingsHolder> sidebarSettings;

    public SidebarSettingsMessage(@NotNull Map<ModuleType, SettingsHolder> sidebarSettings) {
        this.sidebarSettings = sidebarSettings;
    }

    @NotNull
    public Map<ModuleType, SettingsHolder> getSidebarSettings() {
        return this.sidebarSettings;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_SIDEBAR_SETTINGS;
    }
}
