/*
 * Holds a list of integers that Gson serializes under the key "crosshair", and reports
 * SAVE_CUSTOM_CROSSHAIR as its message type through ActionProvider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CustomCrosshairSettings implements ActionProvider {

    @SerializedName("crosshair")
    private final List<Integer> crosshair;

    public CustomCrosshairSettings(List<Integer> crosshair) {
        this.crosshair = crosshair;
    }

    public List<Integer> getCrosshair() {
        return this.crosshair;
    }


    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_CUSTOM_CROSSHAIR;
    }
}
