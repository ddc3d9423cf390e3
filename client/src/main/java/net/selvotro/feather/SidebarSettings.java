/*
 * Holds one sidebar module type with its settings as raw JSON values, mapped by Gson to the
 * "sidebar" and "settings" keys, and reports the update-sidebar-settings message type as its
 * action.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarSettings implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final ModuleType sidebarType;

    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonElement> settings;

    public SidebarSettings(@NotNull ModuleType sidebarType, @NotNull Map<String, JsonElement> config) {
        this.sidebarType = sidebarType;
        // The map is stored as passed in, not copied, so later changes by the caller show through
        // getSettings.
        this.settings = config;
    }

    @NotNull
    public ModuleType getSidebarType() {
        return sidebarType;
    }

    @NotNull
    public Map<String, JsonElement> getSettings() {
        return settings;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_SIDEBAR_SETTINGS;
    }
}
