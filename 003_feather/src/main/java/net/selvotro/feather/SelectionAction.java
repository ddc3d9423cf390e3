/*
 * Gson-serializable action carrying one string under the JSON key selection.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SelectionAction implements CallTypeHolder {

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
    public PacketType getCallType() {
        // The call type is PRESS_BUTTON whatever the selection holds.
        return PacketType.PRESS_BUTTON;
    }
}
