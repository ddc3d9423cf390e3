/*
 * Two ActionProvider messages: the outer one names the module whose settings are reset, under the
 * JSON key "mod", and reports RESET_MOD_SETTINGS from getAction(). The nested one carries settings
 * as raw JSON under "settings" and reports CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ModuleSettingsReset implements ActionProvider{
    @SerializedName("mod")
    @NotNull
    private final ModuleType moduleType;

    public ModuleSettingsReset(@NotNull ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    @NotNull
    public ModuleType getModuleType() {
        return moduleType;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.RESET_MOD_SETTINGS;
    }

    /**
     * Holds the JSON as passed and has no getter, so its content is reached only through
     * serialization.
     */
    public static class ModuleSettingsCallback implements ActionProvider {
        @SerializedName("settings")
        private final JsonElement settings;

        public ModuleSettingsCallback(JsonElement settings) {
            this.settings = settings;
        }

        @Override
        public @NotNull MessageType getAction() {
            return MessageType.CALLBACK;
        }
    }
}
