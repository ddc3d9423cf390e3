/*
 * Action payloads identified by MessageType: the outer one asks to reset a sidebar's settings, and
 * the nested one carries a ModuleConfig for a callback. Gson field names are fixed with
 * SerializedName.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ResetSidebarSettingsAction
implements ActionProvider {
    @SerializedName(value="sidebar")
    @NotNull
    private final ModuleType sidebar;

    public ResetSidebarSettingsAction(@NotNull ModuleType sidebar) {
        this.sidebar = sidebar;
    }

    @NotNull
    public ModuleType getSidebar() {
        return this.sidebar;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RESET_SIDEBAR_SETTINGS;
    }

    /**
     * Under Gson's default rules, ModuleConfig's transient fields, including enabled, favorite,
     * canRenderMod and extraJson, are left out of settings.
     */
    public static class SettingsCallbackAction
    implements ActionProvider {
        @SerializedName(value="settings")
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
