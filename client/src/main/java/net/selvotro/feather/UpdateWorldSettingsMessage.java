/*
 * Action reporting MessageType.UPDATE_WORLD_SETTINGS that carries a running flag and an
 * OpenWorldSettings object, which Gson serializes as "running" and "settings". Both fields are
 * final and set in the constructor, and the getters return them unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class UpdateWorldSettingsMessage implements ActionProvider {
    @SerializedName("running")
    private final boolean running;
    @SerializedName("settings")
    private final OpenWorldSettings settings;

    public UpdateWorldSettingsMessage(boolean running, OpenWorldSettings settings) {
        this.running = running;
        this.settings = settings;
    }

    public OpenWorldSettings getSettings() {
        return settings;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_WORLD_SETTINGS;
    }

}
