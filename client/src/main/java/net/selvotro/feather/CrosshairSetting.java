/*
 * Gson payload that carries a list of integers under "crosshair" and is tagged with the
 * SET_CUSTOM_CROSSHAIR action; the list is stored exactly as passed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CrosshairSetting implements ActionProvider {

  @SerializedName("crosshair")
  private final List<Integer> crosshair;

  public CrosshairSetting(List<Integer> crosshair) {
    this.crosshair = crosshair;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.SET_CUSTOM_CROSSHAIR;
  }
}
