package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the client preferences and the color picker preferences.
 */
public class UserPreferences {
    /**
     * The JSON key "updateClientPreferences" differs from the field name, so renaming the field
     * leaves serialization as it is.
     */
    @SerializedName("updateClientPreferences")
    @NotNull
    private ModListConfig clientPreferences;

    @SerializedName("colorPickerPreferences")
    @NotNull
    private ProfileHistory colorPickerPreferences;

    public UserPreferences(@NotNull ModListConfig clientPreferences, @NotNull ProfileHistory colorPickerPreferences) {
        this.clientPreferences = clientPreferences;
        this.colorPickerPreferences = colorPickerPreferences;
    }

    @NotNull
    public ModListConfig getClientPreferences() {
        return this.clientPreferences;
    }

    /**
     * Replaces the whole object. The argument must not be null.
     */
    public void setClientPreferences(@NotNull ModListConfig clientPreferences) {
        this.clientPreferences = clientPreferences;
    }

    @NotNull
    public ProfileHistory getColorPickerPreferences() {
        return this.colorPickerPreferences;
    }

    public void setColorPickerPreferences(@NotNull ProfileHistory colorPickerPreferences) {
        this.colorPickerPreferences = colorPickerPreferences;
    }
}
