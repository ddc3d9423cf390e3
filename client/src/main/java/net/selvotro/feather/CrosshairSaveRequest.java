/*
 * Request sent with action SAVE_CUSTOM_CROSSHAIR, whose only payload is the given list of
 * integers, serialized by Gson as the JSON field "crosshair".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CrosshairSaveRequest implements ActionProvider {

    @SerializedName("crosshair")
    private final List<Integer> crosshair;

    public CrosshairSaveRequest(List<Integer> crosshair) {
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
