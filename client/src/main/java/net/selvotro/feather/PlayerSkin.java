/*
 * Immutable pair of a GameProfile and a class_2960 texture, with value equality over both fields.
 * Either field may be null; equals and hashCode treat two nulls as equal.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2960;

public final class PlayerSkin {
   private final GameProfile profile;
   private final class_2960 texture;

   public PlayerSkin(GameProfile profile, class_2960 texture) {
      this.profile = profile;
      this.texture = texture;
   }

   public GameProfile getProfile() {
      return this.profile;
   }

   public class_2960 getTexture() {
      return this.texture;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof PlayerSkin other)) {
         return false;
      } else {
         Object this$profile = this.getProfile();
         Object other$profile = other.getProfile();
         // Null-safe comparison: two null profiles match, one null and one non-null do not,
         // otherwise GameProfile.equals decides; the texture is checked the same way.
         if (this$profile == null ? other$profile != null : !this$profile.equals(other$profile)) {
            return false;
         } else {
            Object this$texture = this.getTexture();
            Object other$texture = other.getTexture();
            if (this$texture == null ? other$texture != null : !this$texture.equals(other$texture)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   @Override
   public int hashCode() {
      int PRIME = 59;
      int result = 1;
      Object $profile = this.getProfile();
      // Mixes each field into the hash with multiplier 59 and uses 43 for a null field, so equal
      // skins, including ones with null fields, give equal hashes.
      result = 59 * result + ($profile == null ? 43 : $profile.hashCode());
      Object $texture = this.getTexture();
      result = 59 * result + ($texture == null ? 43 : $texture.hashCode());
      return result;
   }

   @Override
   public String toString() {
      return "FPlayerSkin(profile=" + this.getProfile() + ", texture=" + this.getTexture() + ")";
   }
}
