/*
 * Immutable one-field request body whose only state is the macro string fixed at construction,
 * while getAction always reports the same message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Names one macro under the key "macro"; sent as DELETE_MACRO.
 */
public class DeleteMacroPayload implements ActionProvider {
    @SerializedName("macro")
    @NotNull
    private final String macro;

    public DeleteMacroPayload(@NotNull String macro) {
        // No null check is made here; @NotNull only documents the contract to callers and tools.
        this.macro = macro;
    }

    @NotNull
    public String getMacro() {
        return this.macro;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DELETE_MACRO;
    }
}
