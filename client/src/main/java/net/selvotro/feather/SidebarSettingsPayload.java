/*
 * Message data tagged LOAD_SIDEBAR_SETTINGS that maps each ModInfo to its SettingsHolder under
 * JSON key "sidebar".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarSettingsPayload implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final Map<ModInfo, SettingsHolder> sidebar;

    public SidebarSettingsPayload(@NotNull Map<ModInfo, SettingsHolder> sidebar) {
        this.sidebar = sidebar;
    }

    /**
     * Returns the stored map itself, so changes made through it change this payload.
     */
    @NotNull
    public Map<ModInfo, SettingsHolder> getSidebar() {
        return sidebar;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_SIDEBAR_SETTINGS;
    }
}
