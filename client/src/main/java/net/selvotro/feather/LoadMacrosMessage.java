/*
 * Message carrying a set of AutoTextMacro entries under the JSON key "macros", reported as a
 * LOAD_MACROS action. getMacros returns the same set the constructor received.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LoadMacrosMessage implements ActionProvider {

    @SerializedName("macros")
    @NotNull
    private final Set<AutoTextMacro> macros;

    public LoadMacrosMessage(@NotNull Set<AutoTextMacro> macros) {
        this.macros = macros;
    }

    @NotNull
    public Set<AutoTextMacro> getMacros() {
        return macros;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MACROS;
    }
}
