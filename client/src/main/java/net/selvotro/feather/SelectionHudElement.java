/*
 * Holds a non-null selection string that Gson reads under the key "selection". getAction always
 * reports DO_HUD_SELECTION.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SelectionHudElement implements ActionProvider {
  @SerializedName("selection")

  @NotNull
  private final String selection;

  public SelectionHudElement(@NotNull String selection) {
    this.selection = selection;
  }

  public String getSelection() {
    return selection;
  }

  @NotNull
  @Override
  public MessageType getAction() {
    return MessageType.DO_HUD_SELECTION;
  }
}
