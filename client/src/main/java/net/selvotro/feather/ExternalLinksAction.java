/*
 * An action carrying three optional link strings, serialized under the JSON keys homepage, modMenu
 * and other, any of which may be null. getAction returns a fixed message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExternalLinksAction implements ActionProvider {
  @SerializedName("homepage")
  @Nullable
  private final String homepage;

  @SerializedName("modMenu")
  @Nullable
  private final String modMenu;

  @SerializedName("other")
  @Nullable
  private final String other;

  @Override
  public @NotNull MessageType getAction() {
    return MessageType.SET_OVERLAY_BACKGROUND;
  }

  public ExternalLinksAction(final String homepage, final String modMenu, final String other) {
    this.homepage = homepage;
    this.modMenu = modMenu;
    this.other = other;
  }
}
