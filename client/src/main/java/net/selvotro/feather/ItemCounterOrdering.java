/*
 * Message payload holding a list of ordering strings, serialized by Gson under the key ordering
 * and tagged with the item counter ordering update action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemCounterOrdering implements ActionProvider {

  @SerializedName("ordering")
  List<String> ordering;

  public ItemCounterOrdering(List<String> ordering) {
    this.ordering = ordering;
  }

  public List<String> getOrdering() {
    return ordering;
  }

  @Override
  public @NotNull MessageType getAction() {
    return MessageType.UPDATE_ITEM_COUNTER_ORDERING;
  }
}
