/*
 * Callback-typed message carrying a set of screenshot entries, serialized by Gson under
 * "screenshots".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ScreenshotsMessage implements FeatherMessage {

  @SerializedName(value = "screenshots")
  private final Set<ScreenshotEntry> screenshots;

  public ScreenshotsMessage(Set<ScreenshotEntry> entries) {
    // Keeps the caller's set as is, so later changes to it show up when serialized.
    this.screenshots = entries;
  }

  @Override
  @NotNull
  public MessageType getMessageType() {
    return MessageType.CALLBACK;
  }
}
