/*
 * Holds a module and a HUD-edit-button flag, mapped to JSON under the keys "mod" and
 * "hudEditButton", and reports OPEN_FEATHER_MODS as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ModSettings implements ActionProvider {
    @SerializedName("mod")
    public ModuleType mod;
    @SerializedName("hudEditButton")
    private boolean hudEditButton;

    public ModSettings(ModuleType mod, boolean hudEditButton) {
        this.mod = mod;
        this.hudEditButton = hudEditButton;
    }

    public ModuleType getMod() {
        return mod;
    }

    public boolean isHudEditButton() {
        return hudEditButton;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_FEATHER_MODS;
    }
}
