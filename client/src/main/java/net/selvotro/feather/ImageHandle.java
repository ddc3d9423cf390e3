/*
 * Holds an immutable description of a GPU texture: its format, size, texture id and binding
 * target.
 */
package net.selvotro.feather;

public final class ImageHandle {
   public final TextureInternalFormat format;
   public final int width;
   public final int height;
   public final int textureId;
   public final Target target;

   public ImageHandle(TextureInternalFormat format, int width, int height, int textureId, Target target) {
      this.format = format;
      this.width = width;
      this.height = height;
      this.textureId = textureId;
      this.target = target;
   }


   /**
    * Lists the supported texture targets, of which TEXTURE_2D is the only one.
    */
   public static enum Target {
      TEXTURE_2D;

      private Target() {
      }

   }
}
