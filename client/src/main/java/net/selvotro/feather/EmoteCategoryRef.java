/*
 * Names an emote category by its slug, read by Gson from "slug", and presents it as a feature
 * whose identifier and title are both that slug, with the emotes icon.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class EmoteCategoryRef implements FeatureInfo {
   @SerializedName("slug")
   @NotNull
   private final String slug;

   public EmoteCategoryRef(@NotNull String slug) {
      this.slug = slug;
   }

   @NotNull
   @Override
   public String getSlug() {
      return this.slug;
   }

   @NotNull
   @Override
   public String getTitle() {
      return this.slug;
   }

   @Override
   public Cosmetic.CosmeticType getIcon() {
      return Cosmetic.CosmeticType.EMOTES;
   }
}
