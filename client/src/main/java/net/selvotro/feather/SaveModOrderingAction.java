/*
 * A message payload: the constructor fixes the list once, getOrdering returns that same list, and
 * getAction tags the payload as SAVE_MOD_ORDERING.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sends a mod ordering under "ordering". The list is stored as given.
 */
public class SaveModOrderingAction implements ActionProvider {

    @SerializedName(value = "ordering")
    @NotNull
    private final List<String> ordering;

    public SaveModOrderingAction(@NotNull List<String> list) {
        // Changes the caller makes to the list after construction still appear in getOrdering and
        // in the serialized field.
        ordering = list;
    }

    @NotNull
    public List<String> getOrdering() {
        return ordering;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SAVE_MOD_ORDERING;
    }
}
