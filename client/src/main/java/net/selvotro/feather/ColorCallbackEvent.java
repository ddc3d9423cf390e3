/*
 * Event payload that copies color and split from a ColorEntry into fields Gson serializes as
 * "color" and "split", and reports its action as CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ColorCallbackEvent implements ActionProvider {
    @SerializedName("color")
    private final ColorSetting color;

    @SerializedName("split")
    private final boolean split;

    public ColorCallbackEvent(ColorEntry entry) {
        this.color = entry.getColor();
        this.split = entry.isSplit();
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
