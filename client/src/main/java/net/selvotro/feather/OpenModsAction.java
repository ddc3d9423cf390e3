/*
 * Gson message sent as the OPEN_FEATHER_MODS type, carrying a module and a flag under the keys
 * "mod" and "hudEditButton", so renaming the fields does not change the JSON.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenModsAction implements ActionProvider {

    /**
     * Public and not final, so it can be reassigned after construction, unlike hudEditButton.
     */
    @SerializedName(value = "mod")
    public ModuleType mod;

    @SerializedName(value = "hudEditButton")
    private boolean hudEditButton;

    public OpenModsAction(ModuleType mod, boolean hudEditButton) {
        this.mod = mod;
        this.hudEditButton = hudEditButton;
    }

    public ModuleType getMod() {
        return mod;
    }

    public boolean isHudEditButton() {
        return hudEditButton;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_FEATHER_MODS;
    }

}
