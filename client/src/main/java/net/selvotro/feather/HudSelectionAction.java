/*
 * Action carrying a HUD selection string, serialized by Gson under "selection", that reports
 * DO_HUD_SELECTION as its message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class HudSelectionAction implements ActionProvider {

    @SerializedName("selection")
    @NotNull
    private final String selection;

    public HudSelectionAction(@NotNull String selection) {
        this.selection = selection;
    }

    public String getSelection() {
        return selection;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.DO_HUD_SELECTION;
    }
}
