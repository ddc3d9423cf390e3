/*
 * Gson-serialized action messages. The outer one names a module under the key "mod" with the
 * RESET_MOD_SETTINGS action. The nested one carries a JSON settings tree under "settings" with the
 * CALLBACK action.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ResetModSettingsPayload implements ActionProvider {
    @SerializedName("mod")
    @NotNull
    private final ModuleType mod;

    public ResetModSettingsPayload(@NotNull ModuleType mod) {
        this.mod = mod;
    }

    @NotNull
    public ModuleType getMod() {
        return this.mod;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RESET_MOD_SETTINGS;
    }

    /**
     * Has no getter; its settings field reaches the JSON through Gson's reflective field access.
     */
    public static class CallbackPayload implements ActionProvider {
        @SerializedName("settings")
        private final JsonElement settings;

        public CallbackPayload(JsonElement element) {
            this.settings = element;
        }

        @Override
        @NotNull
        public MessageType getAction() {
            return MessageType.CALLBACK;
        }
    }
}
