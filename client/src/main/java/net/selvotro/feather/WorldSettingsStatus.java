/*
 * A Gson-serialized message sent under the LOAD_WORLD_SETTINGS action. It carries the running flag
 * and a ServerSettings value that may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorldSettingsStatus implements ActionProvider {

    @SerializedName("running")
    private final boolean running;

    @SerializedName("settings")
    @Nullable
    private final ServerSettings settings;

    public WorldSettingsStatus(boolean running, @Nullable ServerSettings settings) {
        this.running = running;
        this.settings = settings;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * This may return null, because the nullable constructor argument is stored and returned
     * unchanged.
     */
    public ServerSettings getSettings() {
        return settings;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_WORLD_SETTINGS;
    }
}
