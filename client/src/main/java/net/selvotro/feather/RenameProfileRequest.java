/*
 * JSON message body that carries a profile and its new name under "profile" and "newName", tagged
 * with the RENAME_MOD_PROFILE action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RenameProfileRequest implements ActionProvider {
   @SerializedName("profile")
   @NotNull
   private final String profile;
   @SerializedName("newName")
   @NotNull
   private final String newName;

   /**
    * Both strings are stored as given; the constructor itself does no null or content check.
    */
   public RenameProfileRequest(@NotNull String profile, @NotNull String newName) {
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
      return MessageType.RENAME_MOD_PROFILE;
   }
}
