/*
 * Takes the colour and split flag from a CounterSettings at construction; Gson serialises them as
 * color and split, and the message reports the CALLBACK type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SplitColorPayload implements ActionProvider {
    @SerializedName("color")
    private final ColorSetting color;
    @SerializedName("split")
    private final boolean split;

    public SplitColorPayload(CounterSettings counterSettings) {
        this.color = counterSettings.getColor();
        this.split = counterSettings.isSplit();
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
