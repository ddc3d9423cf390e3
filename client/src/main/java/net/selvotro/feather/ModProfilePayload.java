/*
 * Carries a map from module type to config entry, which Gson serializes under the key "mods", and
 * always reports LOAD_MOD_PROFILE as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ModProfilePayload implements ActionProvider {
    @SerializedName("mods")
    @NotNull
    private final Map<ModuleType, ConfigEntry> modules;

    public ModProfilePayload(@NotNull Map<ModuleType, ConfigEntry> modules) {
        this.modules = modules;
    }

    @NotNull
    public Map<ModuleType, ConfigEntry> getModules() {
        return modules;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MOD_PROFILE;
    }
}
