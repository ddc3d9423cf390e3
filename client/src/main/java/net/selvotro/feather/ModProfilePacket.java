/*
 * Wraps a map from module type to preset entry as a LOAD_MOD_PROFILE message, serialised under the
 * "mods" key.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ModProfilePacket implements ActionProvider {

    @SerializedName("mods") @NotNull private final Map<ModuleType, PresetEntry> mods;

    /**
     * Keeps the caller's map itself rather than a copy.
     */
    public ModProfilePacket(@NotNull Map<ModuleType, PresetEntry> mods) {
        this.mods = mods;
    }

    @NotNull
    public Map<ModuleType, PresetEntry> getMods() {
        return mods;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_MOD_PROFILE;
    }
}
