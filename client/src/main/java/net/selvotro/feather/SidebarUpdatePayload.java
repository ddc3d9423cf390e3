/*
 * Message data tagged UPDATE_SIDEBAR_SETTINGS that names one ModInfo under "sidebar" and its
 * settings under "settings". Keeping each value as a JsonElement leaves its type to whoever reads
 * it.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SidebarUpdatePayload implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final ModInfo sidebar;

    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonElement> settings;

    public SidebarUpdatePayload(@NotNull ModInfo sidebar, @NotNull Map<String, JsonElement> settings) {
        this.sidebar = sidebar;
        this.settings = settings;
    }

    @NotNull
    public ModInfo getSidebar() {
        return sidebar;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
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
