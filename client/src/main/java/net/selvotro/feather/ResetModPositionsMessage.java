/*
 * Carries a list of ModuleType under the JSON key "mods" as an ActionProvider whose action is
 * always RESET_MOD_POSITIONS. The list is kept and returned as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResetModPositionsMessage implements ActionProvider {
    @SerializedName("mods")
    @NotNull
    private final List<ModuleType> mods;

    public ResetModPositionsMessage(@NotNull List<ModuleType> mods) {
        this.mods = mods;
    }

    @NotNull
    public List<ModuleType> getMods() {
        return this.mods;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.RESET_MOD_POSITIONS;
    }
}
