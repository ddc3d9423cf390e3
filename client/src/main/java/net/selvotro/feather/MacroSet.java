/*
 * Gson payload carrying a set of Macro entries under "macros", tagged through ActionProvider with
 * MessageType.LOAD_MACROS; getMacros returns the stored set itself.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MacroSet implements ActionProvider {

    @SerializedName("macros")
    @NotNull
    private final Set<Macro> macros;

    public MacroSet(@NotNull Set<Macro> macros) {
        this.macros = macros;
    }

    @NotNull
    public Set<Macro> getMacros() {
        return this.macros;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_MACROS;
    }
}
