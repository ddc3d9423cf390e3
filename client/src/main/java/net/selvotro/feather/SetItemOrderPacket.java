/*
 * Action carrying a list of strings under the JSON key "ordering", sent as the
 * UPDATE_ITEM_COUNTER_ORDERING message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SetItemOrderPacket implements ActionProvider {

    @SerializedName("ordering")
    List<String> ordering;

    /**
     * The given list is stored as is, so later changes by the caller show up in the packet.
     */
    public SetItemOrderPacket(List<String> list) {
        this.ordering = list;
    }

    public List<String> getOrdering() {
        return this.ordering;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_ITEM_COUNTER_ORDERING;
    }
}
