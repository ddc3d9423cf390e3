/*
 * Message asking for one mod profile to be deleted; Gson writes the profile name under the JSON
 * key "profile", and getAction tags the message DELETE_MOD_PROFILE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteModProfileAction implements ActionProvider {

  @SerializedName("profile")
  @NotNull
  private final String profile;

  public DeleteModProfileAction(@NotNull String profile) {
    this.profile = profile;
  }

  @NotNull
  public String getProfile() {
    return profile;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.DELETE_MOD_PROFILE;
  }
}
