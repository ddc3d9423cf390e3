/*
 * Carries a list of crosshair integers and reports SAVE_CUSTOM_CROSSHAIR as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SaveCrosshairAction implements ActionProvider {

    /**
     * Gson reads and writes this field under "crosshair", so renaming the field leaves the JSON
     * key unchanged.
     */
    @SerializedName(value = "crosshair")
    private final List<Integer> crosshairs;

    public SaveCrosshairAction(List<Integer> crosshairs) {
        this.crosshairs = crosshairs;
    }

    public List<Integer> getCrosshairs() {
        return crosshairs;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_CUSTOM_CROSSHAIR;
    }

}
