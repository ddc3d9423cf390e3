/*
 * Outgoing action carrying a running flag and the world settings, serialized by Gson under the
 * keys running and settings; getAction reports UPDATE_WORLD_SETTINGS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class WorldSettingsUpdate implements ActionProvider {

    /**
     * Both fields are final, so an instance never changes after construction.
     */
    @SerializedName("running")
    private final boolean running;

    @SerializedName("settings")
    private final WorldSettings settings;

    public WorldSettingsUpdate(boolean running, WorldSettings settings) {
        this.running = running;
        this.settings = settings;
    }

    public WorldSettings getSettings() {
        return this.settings;
    }

    public boolean isRunning() {
        return this.running;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_WORLD_SETTINGS;
    }
}
