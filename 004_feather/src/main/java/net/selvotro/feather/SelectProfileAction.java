/*
 * A message carrying the name of a mod profile to select. It reports SELECT_MOD_PROFILE as its
 * type and serializes the name under the JSON key profile.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SelectProfileAction implements FeatherMessage {

  @SerializedName("profile")
  @NotNull
  private final String profile;

  public SelectProfileAction(final @NotNull String profile) {
    this.profile = profile;
  }

  public @NotNull String getProfile() {
    return this.profile;
  }

  @Override
  public @NotNull MessageType getMessageType() {
    return MessageType.SELECT_MOD_PROFILE;
  }
}
