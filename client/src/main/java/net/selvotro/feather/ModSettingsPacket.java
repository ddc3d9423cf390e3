/*
 * Immutable message carrying one module's setting changes, with Gson field names fixed by
 * @SerializedName and an action that is always UPDATE_MOD_SETTINGS. Only mod is marked required.
 * The flags are boxed Booleans so each can be null, and Gson leaves null fields out when it
 * serializes with default settings.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModSettingsPacket
implements ActionProvider {
    @SerializedName(value="mod")
    @NotNull
    private final ModuleType mod;
    @SerializedName(value="enabled")
    @Nullable
    private final Boolean enabled;
    @SerializedName(value="favorite")
    @Nullable
    private final Boolean favorite;
    @SerializedName(value="renderMod")
    @Nullable
    private final Boolean renderMod;
    /**
     * Settings stay as raw JsonElement values keyed by name. The map passed in is stored as is
     * rather than copied, so the caller's later changes are visible through getSettings.
     */
    @SerializedName(value="settings")
    @Nullable
    private final Map<String, JsonElement> settings;

    public ModSettingsPacket(@NotNull ModuleType mod, @Nullable Boolean enabled, @Nullable Boolean favorite, @Nullable Boolean renderMod, @Nullable Map<String, JsonElement> settings) {
        this.mod = mod;
        this.enabled = enabled;
        this.favorite = favorite;
        this.renderMod = renderMod;
        this.settings = settings;
    }

    @NotNull
    public ModuleType getMod() {
        return this.mod;
    }

    @Nullable
    public Boolean getEnabled() {
        return this.enabled;
    }

    @Nullable
    public Boolean getFavorite() {
        return this.favorite;
    }

    @Nullable
    public Boolean getRenderMod() {
        return this.renderMod;
    }

    @Nullable
    public Map<String, JsonElement> getSettings() {
        return this.settings;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_MOD_SETTINGS;
    }
}
