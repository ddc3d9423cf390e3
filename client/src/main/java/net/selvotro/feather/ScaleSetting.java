/*
 * Immutable message that carries one scale level, serialized as level, and is labelled with the
 * SET_SCALE_PERCENTAGE action. The constructor does not check the value's range.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ScaleSetting implements ActionProvider {
    @SerializedName("level")
    private final double level;

    public ScaleSetting(double level) {
        this.level = level;
    }

    public double getLevel() {
        return this.level;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_SCALE_PERCENTAGE;
    }
}
