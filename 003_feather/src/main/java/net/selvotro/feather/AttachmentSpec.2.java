package net.selvotro.feather;

public interface AttachmentSpec {
   /**
    * The given dimensions are copied into a new Size.
    */
   public static final class Sized implements AttachmentSpec {
      public final Size size;

      public Sized(int width, int height) {
         this.size = new Size(width, height);
      }
   }

   public static final class Default implements AttachmentSpec {
   }

   /**
    * A Slotted spec with the slot fixed at 1.
    */
   public static final class Primary extends AttachmentSpec.Slotted {
      public Primary(CacheKey key) {
         super(key, 1);
      }
   }

   public static class Slotted implements AttachmentSpec {
      public final CacheKey key;
      public final int slot;

      public Slotted(CacheKey key, int slot) {
         this.key = key;
         this.slot = slot;
      }
   }
}
