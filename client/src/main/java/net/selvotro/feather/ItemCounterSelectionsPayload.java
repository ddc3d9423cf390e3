/*
 * A Gson-serialized message that carries a list of selections under the key "selections" and
 * always reports LOAD_ITEM_COUNTER_SELECTIONS as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemCounterSelectionsPayload implements ActionProvider {
   @SerializedName("selections")
   private final List<SlugName> selections;

   public ItemCounterSelectionsPayload(List<SlugName> selections) {
      this.selections = selections;
   }

   @NotNull
   @Override
   public MessageType getAction() {
      return MessageType.LOAD_ITEM_COUNTER_SELECTIONS;
   }
}
