/*
 * Holds a ModSettings2 and a ProfileHistory that Gson reads and writes under the keys in
 * @SerializedName; either can be replaced through its setter.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ClientPreferences {
    @SerializedName("updateClientPreferences")
    @NotNull
    private ModSettings2 modMenuPreferences;
    @SerializedName("colorPickerPreferences")
    @NotNull
    private ProfileHistory colorPickerPreferences;

    public ClientPreferences(@NotNull ModSettings2 modMenuPreferences, @NotNull ProfileHistory colorPickerPreferences) {
        this.modMenuPreferences = modMenuPreferences;
        this.colorPickerPreferences = colorPickerPreferences;
    }

    @NotNull
    public ModSettings2 getModMenuPreferences() {
        return modMenuPreferences;
    }

    public void setModMenuPreferences(@NotNull ModSettings2 modMenuPreferences) {
        this.modMenuPreferences = modMenuPreferences;
    }

    @NotNull
    public ProfileHistory getColorPickerPreferences() {
        return colorPickerPreferences;
    }

    public void setColorPickerPreferences(@NotNull ProfileHistory colorPickerPreferences) {
        this.colorPickerPreferences = colorPickerPreferences;
    }
}
