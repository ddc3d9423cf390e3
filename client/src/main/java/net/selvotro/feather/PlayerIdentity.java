/*
 * Holds a player's UUID and username and serializes them with Gson under the names "uuid" and
 * "username". Equality and hashing use only the UUID, so two identities with the same UUID but
 * different usernames are equal and collide in sets and maps.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerIdentity {
   @SerializedName("uuid")
   @NotNull
   private final UUID playerUuid;
   @SerializedName("username")
   @NotNull
   private final String username;

   public PlayerIdentity(@NotNull UUID playerUuid, @NotNull String username) {
      this.playerUuid = playerUuid;
      this.username = username;
   }

   @NotNull
   public UUID getUuid() {
      return this.playerUuid;
   }

   @NotNull
   public String getUsername() {
      return this.username;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlayerIdentity that = (PlayerIdentity)o;
         return this.playerUuid.equals(that.playerUuid);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(new Object[]{this.playerUuid});
   }
}
