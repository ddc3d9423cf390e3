/*
 * Carries one scale level, serialized by Gson under the key level, and reports
 * MessageType.SET_SCALE_PERCENTAGE as its action through ActionProvider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ScalePercentage implements ActionProvider {

    @SerializedName("level")
    private final double level;

    public ScalePercentage(double level) {
        this.level = level;
    }

    public double getLevel() {
        return level;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SET_SCALE_PERCENTAGE;
    }
}
