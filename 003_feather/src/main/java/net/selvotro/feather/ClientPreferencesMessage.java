/*
 * Immutable message carrying two optional preference sections, serialized by Gson under the keys
 * colorPicker and modMenu, and tagged through CallTypeHolder with
 * PacketType.UPDATE_CLIENT_PREFERENCES.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientPreferencesMessage implements CallTypeHolder {
    @SerializedName("colorPicker")
    @Nullable
    private final ProfileHistory colorPicker;
    @SerializedName("modMenu")
    @Nullable
    private final ModListConfig modMenu;

    /**
     * Either section may be null, and the getters return it as stored, so callers must check for
     * null.
     */
    public ClientPreferencesMessage(@Nullable ProfileHistory colorPicker, @Nullable ModListConfig modMenu) {
        this.colorPicker = colorPicker;
        this.modMenu = modMenu;
    }

    @Nullable
    public ProfileHistory getColorPicker() {
        return this.colorPicker;
    }

    @Nullable
    public ModListConfig getModMenu() {
        return this.modMenu;
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.UPDATE_CLIENT_PREFERENCES;
    }
}
