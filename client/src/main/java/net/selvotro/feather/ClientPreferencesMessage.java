/*
 * Message that carries two optional preference payloads, written by Gson under the keys
 * "colorPicker" and "modMenu", and always reports UPDATE_CLIENT_PREFERENCES as its action. Either
 * payload may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientPreferencesMessage implements ActionProvider {
    @SerializedName("colorPicker")
    @Nullable
    private final ProfileHistory colorPicker;

    @SerializedName("modMenu")
    @Nullable
    private final ModSettings2 modMenu;

    /**
     * Both arguments may be null; the getters return them unchanged.
     */
    public ClientPreferencesMessage(@Nullable ProfileHistory colorPicker, @Nullable ModSettings2 modMenu) {
        this.colorPicker = colorPicker;
        this.modMenu = modMenu;
    }

    @Nullable
    public ProfileHistory getColorPicker() {
        return colorPicker;
    }

    @Nullable
    public ModSettings2 getModMenu() {
        return modMenu;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_CLIENT_PREFERENCES;
    }
}
