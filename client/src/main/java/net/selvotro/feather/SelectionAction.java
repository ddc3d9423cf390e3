/*
 * Carries a selection string, serialized under the JSON name selection, as an action whose type is
 * always PRESS_BUTTON.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SelectionAction implements ActionProvider {
    @SerializedName("selection")
    @NotNull
    private final String selection;

    public SelectionAction(@NotNull String selection) {
        this.selection = selection;
    }

    @NotNull
    public String getSelection() {
        return this.selection;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PRESS_BUTTON;
    }
}
