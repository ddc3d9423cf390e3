/*
 * Carries a module choice and a flag as an ActionProvider payload: the constructor sets both, the
 * getters read them back, and getAction returns a fixed type independent of them.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serialized with the keys "mod" and "hudEditButton". getCallType always reports
 * OPEN_FEATHER_MODS, whatever the field values.
 */
public class ModEditAction implements ActionProvider {

    /**
     * Public and non-final, so callers can replace the module after construction, bypassing the
     * constructor.
     */
    @SerializedName("mod")
    public ModuleType mod;

    @SerializedName("hudEditButton")
    private boolean hudEditButton;

    public ModEditAction(
        final ModuleType mod,
        final boolean hudEditButton
    ) {
        this.mod = mod;
        this.hudEditButton = hudEditButton;
    }

    public ModuleType getMod() {
        return this.mod;
    }

    public boolean getHudEditButton() {
        return this.hudEditButton;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.OPEN_FEATHER_MODS;
    }
}
