package net.selvotro.feather;

public interface AttachmentSource {
   /**
    * The given dimensions are copied into a new Size.
    */
   public static final class Sized implements AttachmentSource {
      public final Size size;

      public Sized(int width, int height) {
         this.size = new Size(width, height);
      }
   }

   public static final class Default implements AttachmentSource {
   }

   /**
    * A Slotted spec with the slot fixed at 1.
    */
   public static final class Primary extends AttachmentSource.Slotted {
      public Primary(CacheKey key) {
         super(key, 1);
      }
   }

   public static class Slotted implements AttachmentSource {
      public final CacheKey key;
      public final int slot;

      public Slotted(CacheKey key, int slot) {
         this.key = key;
         this.slot = slot;
      }
   }
}
