/*
 * A Gson-serialized message carrying a set of macros under the JSON key "macros"; through
 * ActionProvider it reports MessageType.LOAD_MACROS for every instance.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MacroSyncMessage implements ActionProvider {

    @SerializedName("macros")
    @NotNull
    private final Set<Macro> macros;

    public MacroSyncMessage(@NotNull Set<Macro> macros) {
        // The set is stored as given, without copying, so later changes to it by the caller show
        // through getMacros.
        this.macros = macros;
    }

    @NotNull
    public Set<Macro> getMacros() {
        return macros;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_MACROS;
    }
}
