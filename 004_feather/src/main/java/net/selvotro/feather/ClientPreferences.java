/*
 * Holds the two preference groups, for update settings and for the color picker, as one object
 * whose fields Gson maps to the JSON keys "updateClientPreferences" and "colorPickerPreferences".
 * Both fields are marked @NotNull, but the constructor and setters store whatever they are given
 * without checking it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ClientPreferences {

    /**
     * The serialized key matches the field name, so renaming the Java field alone does not change
     * the JSON shape.
     */
    @SerializedName("updateClientPreferences")
    @NotNull
    private UpdateClientPreferences updateClientPreferences;

    @SerializedName("colorPickerPreferences")
    @NotNull
    private ColorPickerPreferences colorPickerPreferences;

    public ClientPreferences(@NotNull UpdateClientPreferences updateClientPreferences, @NotNull ColorPickerPreferences colorPickerPreferences) {
        this.updateClientPreferences = updateClientPreferences;
        this.colorPickerPreferences = colorPickerPreferences;
    }

    public @NotNull UpdateClientPreferences getUpdateClientPreferences() {
        return this.updateClientPreferences;
    }

    public void setUpdateClientPreferences(@NotNull UpdateClientPreferences updateClientPreferences) {
        this.updateClientPreferences = updateClientPreferences;
    }

    public @NotNull ColorPickerPreferences getColorPickerPreferences() {
        return this.colorPickerPreferences;
    }

    public void setColorPickerPreferences(@NotNull ColorPickerPreferences colorPickerPreferences) {
        this.colorPickerPreferences = colorPickerPreferences;
    }
}
