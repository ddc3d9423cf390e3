/*
 * Carries a list of integers that Gson writes under the key "crosshair", and reports
 * SET_CUSTOM_CROSSHAIR as its action type through getAction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CustomCrosshairPacket implements ActionProvider {

    @SerializedName("crosshair")
    private final List<Integer> crosshair;

    public CustomCrosshairPacket(List<Integer> crosshair) {
        this.crosshair = crosshair;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SET_CUSTOM_CROSSHAIR;
    }
}
