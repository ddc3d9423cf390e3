/*
 * Action payloads serialized with Gson. SidebarAction carries a module type under the JSON key
 * sidebar and reports RESET_SIDEBAR_SETTINGS. The nested SettingsCallbackAction carries module
 * settings under the key settings and reports CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SidebarAction implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final ModuleType sidebarType;

    public SidebarAction(@NotNull ModuleType moduleType) {
        this.sidebarType = moduleType;
    }

    @NotNull
    public ModuleType getSidebarType() {
        return this.sidebarType;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RESET_SIDEBAR_SETTINGS;
    }

    /**
     * This class is static nested, so it holds no reference to an enclosing SidebarAction.
     */
    public static class SettingsCallbackAction implements ActionProvider {
        
        @SerializedName("settings")
        private final ModuleConfig settings;

        public SettingsCallbackAction(ModuleConfig settings) {
            this.settings = settings;
        }

        @Override
        @NotNull
        public MessageType getAction() {
            return MessageType.CALLBACK;
        }
    }
}
