/*
 * Action payload of type SET_SCALE_PERCENTAGE holding one double that Gson serializes under the
 * key level; this class does not check its range.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ScaleSettingAction implements ActionProvider {

    @SerializedName("level")
    private final double level;

    public ScaleSettingAction(double level) {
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
