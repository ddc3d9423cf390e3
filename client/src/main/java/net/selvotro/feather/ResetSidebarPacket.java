package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a sidebar by ModuleType for RESET_SIDEBAR_SETTINGS.
 */
public class ResetSidebarPacket implements ActionProvider {

    @SerializedName("sidebar")
    @NotNull
    private final ModuleType sidebar;

    public ResetSidebarPacket(@NotNull ModuleType sidebar) {
        this.sidebar = sidebar;
    }

    @NotNull
    public ModuleType getSidebar() {
        return sidebar;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.RESET_SIDEBAR_SETTINGS;
    }

    /**
     * Carries a settings object under "settings" and reports the generic CALLBACK type rather than
     * RESET_SIDEBAR_SETTINGS.
     */
    public static class CallbackPacket implements ActionProvider {

        @SerializedName("settings")
        private final ModuleConfig settings;

        public CallbackPacket(ModuleConfig settings) {
            this.settings = settings;
        }

        @Override
        public @NotNull MessageType getAction() {
            return MessageType.CALLBACK;
        }
    }
}
