/*
 * Immutable description of a textured rectangle to draw: a texture source, a UV rectangle given as
 * origin plus size, and an int tint. Static factories cover whole textures (0 to 1 on both axes)
 * and sub-regions of a TextureRegion3, passing -1 as the tint when none is given. The hash is
 * computed once in the constructor and reused by both hashCode and equals.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class TextureView implements Marker5 {
   public final TextureSource2 texture;
   public final float u0;
   public final float v0;
   public final float uWidth;
   public final float vHeight;
   public final int tintColor;
   public final int hash;

   public static TextureView fromTexture(class_2960 texture) {
      return new TextureView(TextureSource2.fromLocation(texture), 0.0F, 0.0F, 1.0F, 1.0F, -1);
   }

   public static TextureView fromTextureTinted(class_2960 texture, int tintColor) {
      return new TextureView(TextureSource2.fromLocation(texture), 0.0F, 0.0F, 1.0F, 1.0F, tintColor);
   }

   public static TextureView fromHandle(TextureHandle handle) {
      return new TextureView(TextureSource2.fromTextureHandle(handle), 0.0F, 0.0F, 1.0F, 1.0F, -1);
   }

   public static TextureView fromHandleTinted(TextureHandle handle, int tintColor) {
      return new TextureView(TextureSource2.fromTextureHandle(handle), 0.0F, 0.0F, 1.0F, 1.0F, tintColor);
   }

   public static TextureView fromView(TextureRegion3 view) {
      // Converts corner UVs to origin plus size: u0 0.25 and u1 0.75 give uWidth 0.5.
      return new TextureView(TextureSource2.fromTextureHandle(view.texture), view.u0, view.v0, view.u1 - view.u0, view.v1 - view.v0, -1);
   }

   public static TextureView fromViewTinted(TextureRegion3 view, int tintColor) {
      return new TextureView(TextureSource2.fromTextureHandle(view.texture), view.u0, view.v0, view.u1 - view.u0, view.v1 - view.v0, tintColor);
   }

   public TextureView(TextureSource2 textureIdentifier, float u0, float v0, float uWidth, float vHeight, int tintColor) {
      this.texture = textureIdentifier;
      this.u0 = u0;
      this.v0 = v0;
      this.uWidth = uWidth;
      this.vHeight = vHeight;
      this.tintColor = tintColor;
      // The hash mixes the fields starting from 0 for a null texture; because every field is final
      // it cannot go stale.
      int result = textureIdentifier != null ? textureIdentifier.hashCode() : 0;
      result = 31 * result + Float.hashCode(u0);
      result = 31 * result + Float.hashCode(v0);
      result = 31 * result + Float.hashCode(uWidth);
      result = 31 * result + Float.hashCode(vHeight);
      result = 31 * result + tintColor;
      this.hash = result;
   }

   public TextureView(class_2960 texture, float u0, float v0, float uWidth, float vHeight, int tintColor) {
      this(TextureSource2.fromLocation(texture), u0, v0, uWidth, vHeight, tintColor);
   }

   public TextureView(class_2960 texture, float u0, float v0, int uWidth, int vHeight, int tileWidth, int tileHeight, int tintColor) {
      // Divides pixel coordinates by the tile size in float: u0 16 and uWidth 32 in a 256-wide
      // tile give u0 0.0625 and uWidth 0.125.
      this(texture, u0 * (1.0F / tileWidth), v0 * (1.0F / tileHeight), uWidth * (1.0F / tileWidth), vHeight * (1.0F / tileHeight), tintColor);
   }

   public TextureView(class_2960 texture, float u0, float v0, int uWidth, int vHeight, int tileWidth, int tileHeight) {
      this(texture, u0, v0, uWidth, vHeight, tileWidth, tileHeight, -1);
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         TextureView other = (TextureView)obj;
         // Comparing cached hashes first rejects most unequal views cheaply; equal hashes still
         // fall through to the full field check.
         if (this.hash != other.hash) {
            return false;
         } else if (this.tintColor != other.tintColor) {
            return false;
         } else if (Float.compare(this.u0, other.u0) != 0) {
            return false;
         } else if (Float.compare(this.v0, other.v0) != 0) {
            return false;
         } else if (Float.compare(this.uWidth, other.uWidth) != 0) {
            return false;
         } else if (Float.compare(this.vHeight, other.vHeight) != 0) {
            return false;
         } else {
            // The texture is compared last, with null equal only to null.
            return this.texture == null ? other.texture == null : this.texture.equals(other.texture);
         }
      } else {
         return false;
      }
   }
}
