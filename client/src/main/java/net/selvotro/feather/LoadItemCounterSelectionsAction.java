/*
 * A message carrying a list of item counter selections, tagged LOAD_ITEM_COUNTER_SELECTIONS; Gson
 * writes the list under the key "selections". The list reference is kept as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadItemCounterSelectionsAction implements ActionProvider {
  @SerializedName("selections")
  private final List<SlugName> selections;

  public LoadItemCounterSelectionsAction(List<SlugName> selections) {
    this.selections = selections;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.LOAD_ITEM_COUNTER_SELECTIONS;
  }
}
