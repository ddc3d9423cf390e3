/*
 * Gson-serialized message that carries a sidebar module type and a map from string keys to raw
 * JSON values, under the keys "sidebar" and "settings". getAction always reports
 * UPDATE_SIDEBAR_SETTINGS, and the getters return the stored objects themselves.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarSettingsPacket implements ActionProvider {
    @SerializedName("sidebar")
    @NotNull
    private final ModuleType sidebar;
    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonElement> settings;

    public SidebarSettingsPacket(@NotNull ModuleType sidebar, @NotNull Map<String, JsonElement> settings) {
        this.sidebar = sidebar;
        this.settings = settings;
    }

    @NotNull
    public ModuleType getSidebar() {
        return this.sidebar;
    }

    @NotNull
    public Map<String, JsonElement> getSettings() {
        return this.settings;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_SIDEBAR_SETTINGS;
    }
}
