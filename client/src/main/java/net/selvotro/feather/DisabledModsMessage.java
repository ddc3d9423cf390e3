/*
 * Message carrying the module types to disable under the JSON key "mods", reported as a
 * DISABLED_MODS action. The constructor stores the given collection, and getMods returns that same
 * reference.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class DisabledModsMessage implements ActionProvider {
    @SerializedName("mods")
    @NotNull
    private final Collection<ModuleType> mods;

    public DisabledModsMessage(@NotNull Collection<ModuleType> mods) {
        this.mods = mods;
    }

    @NotNull
    public Collection<ModuleType> getMods() {
        return this.mods;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DISABLED_MODS;
    }
}
