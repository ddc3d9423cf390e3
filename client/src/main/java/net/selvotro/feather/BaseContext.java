/*
 * Pairs a player animation state with a texture key as geometry that always has sort key 0 and is
 * always treated as opaque.
 */
package net.selvotro.feather;

public class BaseContext implements Geometry {
   public final AnimatablePlayerState primary;
   public final TextureKey secondary;

   public BaseContext(AnimatablePlayerState primary, TextureKey secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   @Override
   public long sortKey() {
      return 0L;
   }

   @Override
   public boolean isTranslucent() {
      return false;
   }
}
