/*
 * Immutable message carrying one HUD selection string, tagged DO_HUD_SELECTION. Gson reads and
 * writes the field under the JSON key "selection", so renaming the Java field leaves the wire
 * format unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class HudSelectionPacket implements FeatherMessage {

    @SerializedName("selection")
    @NotNull
    private final String selection;

    public HudSelectionPacket(@NotNull final String selection) {
        this.selection = selection;
    }

    public String getSelection() {
        return this.selection;
    }

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.DO_HUD_SELECTION;
    }
}
