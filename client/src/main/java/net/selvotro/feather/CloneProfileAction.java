package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Action that copies the mod profile named profile into a new profile called newName. It is sent
 * as CLONE_MOD_PROFILE.
 */
public class CloneProfileAction implements ActionProvider {

  /**
   * The serialized names form the wire format. Renaming the Java fields keeps it; changing these
   * annotation values does not.
   */
  @SerializedName("profile")
  @NotNull
  private final String profile;

  @SerializedName("newName")
  @NotNull
  private final String newName;

  public CloneProfileAction(@NotNull String profile, @NotNull String newName) {
    this.profile = profile;
    this.newName = newName;
  }

  @NotNull
  public String getProfile() {
    return this.profile;
  }

  @NotNull
  public String getNewName() {
    return this.newName;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.CLONE_MOD_PROFILE;
  }
}
