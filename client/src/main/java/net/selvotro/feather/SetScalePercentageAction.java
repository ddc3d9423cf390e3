/*
 * A SET_SCALE_PERCENTAGE action carrying one double under the JSON key "level", fixed at
 * construction and read back with getLevel.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SetScalePercentageAction implements ActionProvider {

    @SerializedName(value = "level")
    private final double level;

    public SetScalePercentageAction(double d) {
        level = d;
    }

    public double getLevel() {
        return level;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_SCALE_PERCENTAGE;
    }
}
