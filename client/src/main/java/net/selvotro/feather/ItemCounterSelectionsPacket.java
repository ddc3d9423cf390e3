/*
 * Message that carries a list of ItemListEntry selections, serialized under the JSON key
 * "selections" and tagged with LOAD_ITEM_COUNTER_SELECTIONS. The list reference is kept exactly as
 * passed in, and the class has no getter for it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemCounterSelectionsPacket implements ActionProvider {

    @SerializedName("selections") private final List<ItemListEntry> selections;

    public ItemCounterSelectionsPacket(final List<ItemListEntry> selections){
        this.selections = selections;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.LOAD_ITEM_COUNTER_SELECTIONS;
    }

}
