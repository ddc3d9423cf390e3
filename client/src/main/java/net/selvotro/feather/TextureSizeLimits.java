/*
 * Static accessors over the device capabilities from DebugFlags, plus a few derived sizes. Many
 * getters return a capability whose name differs from their own. getMaxCount gives the cube-map
 * limit and getMaxLevel the 3D texture limit. getMin* and getStepSize give framebuffer,
 * attachment, viewport and draw-buffer limits. The byte and size getters give uniform and storage
 * buffer values.
 */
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
      return getBufferInfo().getMaxTextureSize();
   }

   public static int getMaxCount() {
      return getBufferInfo().getMaxCubeMapSize();
   }

   public static int getMaxLevel() {
      return getBufferInfo().getMax3dTextureSize();
   }

   public static int getMaxDepth() {
      return getBufferInfo().getMaxRenderbufferSize();
   }

   public static int getMinSize() {
      return getBufferInfo().getMaxFramebufferWidth();
   }

   public static int getMinCount() {
      return getBufferInfo().getMaxFramebufferHeight();
   }

   public static int getMinLevel() {
      return getBufferInfo().getMaxColorAttachments();
   }

   public static int getMinDepth() {
      return getBufferInfo().getMaxViewportSize();
   }

   public static int getStepSize() {
      return getBufferInfo().getMaxDrawBuffers();
   }

   public static int getLimit() {
      return getBufferInfo().getMinDimension();
   }

   /**
    * Accepts 1 up to getMaxSize, inclusive.
    */
   public static boolean isValidSize(int size) {
      return size > 0 && size <= getMaxSize();
   }

   /**
    * Caps the request at getLimit, which reads getMinDimension, then rounds down to a power of
    * two; zero or negative gives 1. Example: 1000 under a limit of 4096 gives 512.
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

   /**
    * Eighty percent of getMaxSize, truncated: 16384 gives 13107.
    */
   public static int getSafeSize() {
      return (int)((double)getMaxSize() * 0.8);
   }

   public static long getTotalBytes() {
      return getBufferInfo().getUniformBufferAlignment();
   }

   public static int getUsedSize() {
      return getBufferInfo().getMaxUniformBufferSize();
   }

   public static int getFreeSize() {
      return getBufferInfo().getMaxUniformBufferBindings();
   }

   public static int getReserveSize() {
      return getBufferInfo().getMaxStorageBufferBindings();
   }
}
