/*
 * Carries a list of strings that Gson serializes under "ordering", with the SAVE_MOD_ORDERING
 * action; the list is stored as passed, keeping the caller's order.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModOrderingMessage implements ActionProvider {
    @SerializedName("ordering") @NotNull
    private final List<String> ordering;

    public ModOrderingMessage(@NotNull List<String> ordering) {
        this.ordering = ordering;
    }

    @NotNull
    public List<String> getOrdering() {
        return this.ordering;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_MOD_ORDERING;
    }
}
