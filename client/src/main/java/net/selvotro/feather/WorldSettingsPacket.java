/*
 * Packages an open-world running flag with optional settings for Gson serialization, always tagged
 * with the LOAD_WORLD_SETTINGS message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorldSettingsPacket implements ActionProvider {

    @SerializedName("running")
    private final boolean running;

    /**
     * The reference is stored without copying, so later changes to the settings object show up in
     * the packet.
     */
    @SerializedName("settings")
    @Nullable
    private final OpenWorldSettings settings;

    public WorldSettingsPacket(boolean running, @Nullable OpenWorldSettings settings) {
        this.running = running;
        this.settings = settings;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * May return null; the nullable settings are passed through unchanged.
     */
    public OpenWorldSettings getSettings() {
        return settings;
    }

    @Override
    public @NotNull MessageType getAction() {
        // The tag is fixed and does not depend on running or settings.
        return MessageType.LOAD_WORLD_SETTINGS;
    }
}
