/*
 * DELETE_MACRO action whose JSON carries the macro name under the key "macro", even though the
 * Java field is macroName.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteMacroMessage implements ActionProvider {
    @SerializedName("macro")
    @NotNull
    private final String macroName;

    public DeleteMacroMessage(@NotNull String macroName) {
        this.macroName = macroName;
    }

    @NotNull
    public String getMacroName() {
        return this.macroName;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DELETE_MACRO;
    }
}
