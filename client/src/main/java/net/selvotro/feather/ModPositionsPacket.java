/*
 * Carries a list of module types that Gson writes under the key mods, paired with a fixed action
 * type; later changes to the list show through getMods.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the caller's list itself; sent as a RESET_MOD_POSITIONS action.
 */
public class ModPositionsPacket implements ActionProvider {

    @SerializedName("mods")
    @NotNull
    private final List<ModuleType> mods;

    public ModPositionsPacket(@NotNull List<ModuleType> mods) {
        this.mods = mods;
    }

    @NotNull
    public List<ModuleType> getMods() {
        return mods;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RESET_MOD_POSITIONS;
    }

}
