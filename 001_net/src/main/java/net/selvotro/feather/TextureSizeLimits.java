package net.selvotro.feather;

public final class TextureSizeLimits {
   private TextureSizeLimits() {
   }

   /**
    * Every getter asks the device for its caps again, so values follow whatever DebugFlags
    * currently reports.
    */
   private static DeviceCapabilities getBufferInfo() {
      return DebugFlags.getInstance().getCaps();
   }

   public static int getMaxSize() {
      return getBufferInfo().getMaxSize();
   }

   public static int getMaxCount() {
      return getBufferInfo().getMaxCount();
   }

   public static int getMaxLevel() {
      return getBufferInfo().getMaxLevel();
   }

   public static int getMaxDepth() {
      return getBufferInfo().getMaxDepth();
   }

   public static int getMinSize() {
      return getBufferInfo().getMinSize();
   }

   public static int getMinCount() {
      return getBufferInfo().getMinCount();
   }

   public static int getMinLevel() {
      return getBufferInfo().getMinLevel();
   }

   public static int getMinDepth() {
      return getBufferInfo().getMinDepth();
   }

   public static int getStepSize() {
      return getBufferInfo().getStepSize();
   }

   public static int getLimit() {
      return getBufferInfo().getLimit();
   }

   /**
    * The upper bound here is getMaxSize, not getLimit.
    */
   public static boolean isValidSize(int size) {
      return size > 0 && size <= getMaxSize();
   }

   /**
    * Caps the request at getLimit and then rounds down to a power of two. Example: 1000 with limit
    * 4096 gives 512. Zero or negative requests give 1.
    */
   public static int clampToPowerOfTwo(int requestedSize) {
      int max = getLimit();
      int clamped = Math.min(requestedSize, max);
      if (clamped <= 0) {
         return 1;
      } else {
         int power = Integer.highestOneBit(clamped);
         return power;
      }
   }

   public static int getSafeSize() {
      // 80% of the max size, truncated, so 16384 gives 13107.
      return (int)((double)getMaxSize() * 0.8);
   }

   public static long getTotalBytes() {
      return getBufferInfo().getTotalBytes();
   }

   public static int getUsedSize() {
      return getBufferInfo().getUsedSize();
   }

   public static int getFreeSize() {
      return getBufferInfo().getFreeSize();
   }

   public static int getReserveSize() {
      return getBufferInfo().getReserveSize();
   }
}
