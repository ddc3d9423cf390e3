/*
 * Gson-serialized request to reset the settings of one module, tagged RESET_MOD_SETTINGS. The
 * nested class carries the settings returned afterwards, under the CALLBACK action.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ResetModSettingsRequest implements ActionProvider {

    @SerializedName("mod")
    @NotNull
    private final ModuleType mod;

    public ResetModSettingsRequest(@NotNull ModuleType mod) {
        this.mod = mod;
    }

    @NotNull
    public ModuleType getMod() {
        return mod;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.RESET_MOD_SETTINGS;
    }

    /**
     * Wraps the settings as a raw JsonElement under the "settings" key, so any JSON shape passes
     * through unchanged.
     */
    public static class ResetSettingsCallback implements ActionProvider {

        @SerializedName("settings")
        private final JsonElement settings;

        public ResetSettingsCallback(JsonElement settings) {
            this.settings = settings;
        }

        @NotNull
        @Override
        public MessageType getAction() {
            return MessageType.CALLBACK;
        }
    }
}
