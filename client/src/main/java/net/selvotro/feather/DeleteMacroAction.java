/*
 * An action carrying the name of one macro to delete. Gson writes the name under the key "macro",
 * and getAction reports MessageType.DELETE_MACRO.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteMacroAction implements ActionProvider {

    @SerializedName("macro")
    @NotNull
    private final String macro;

    public DeleteMacroAction(@NotNull String macro) {
        this.macro = macro;
    }

    @NotNull
    public String getMacro() {
        return macro;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DELETE_MACRO;
    }
}
