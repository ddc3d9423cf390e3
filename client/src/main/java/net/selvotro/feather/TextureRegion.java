/*
 * Value object for a rectangle within a texture, given by the texture identifier, its full width
 * and height, and the left, top, right and bottom edges. All fields are final, so the hash is
 * computed once in the constructor, and equals compares the same seven values, so equal regions
 * act as the same key in hash maps and sets.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2960;

public class TextureRegion {
   public final class_2960 texture;
   public final int textureWidth;
   public final int textureHeight;
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;
   /**
    * Cached because no field can change; it must cover exactly the fields that equals compares.
    */
   private final int hash;

   public TextureRegion(class_2960 texture, int textureWidth, int textureHeight, int left, int top, int right, int bottom) {
      this.texture = texture;
      this.textureWidth = textureWidth;
      this.textureHeight = textureHeight;
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.hash = Objects.hash(texture, textureWidth, textureHeight, left, top, right, bottom);
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof TextureRegion)) {
         return false;
      } else {
         TextureRegion other = (TextureRegion)obj;
         return this.textureWidth == other.textureWidth
            && this.textureHeight == other.textureHeight
            && this.left == other.left
            && this.top == other.top
            && this.right == other.right
            && this.bottom == other.bottom
            && Objects.equals(this.texture, other.texture);
      }
   }
}
