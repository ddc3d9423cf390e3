/*
 * Immutable message that carries a running flag and server settings, serialized by Gson under
 * "running" and "settings". Its action is always UPDATE_WORLD_SETTINGS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SettingsUpdateMessage implements ActionProvider {

    @SerializedName("running")
    private final boolean running;
    @SerializedName("settings")
    private final ServerSettings settings;

    public SettingsUpdateMessage(boolean running, ServerSettings settings) {
        this.running = running;
        this.settings = settings;
    }

    public ServerSettings getSettings() {
        return this.settings;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_WORLD_SETTINGS;
    }
}
