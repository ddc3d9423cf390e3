/*
 * Carries a list of profile names as an action whose message type is IMPORT_LUNAR_PROFILE. The
 * list is serialized under the key profileNames and is stored and returned just as it was passed
 * in.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImportLunarProfilesAction implements ActionProvider {

  @SerializedName("profileNames")
  private final List<String> profileNames;

  public ImportLunarProfilesAction(List<String> profileNames) {
    this.profileNames = profileNames;
  }

  @Override
  public @NotNull MessageType getAction() {
    return MessageType.IMPORT_LUNAR_PROFILE;
  }

  public List<String> getProfileNames() {
    return profileNames;
  }
}
