/*
 * A GpuFrameProbe that never records: isRecording is false, begin and close do nothing, and
 * collect returns null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

final class NoOpReloadHandle extends GpuFrameProbe {
   @Override
   boolean isRecording() {
      return false;
   }

   @Override
   void begin() {
   }

   @Override
   @Nullable
   GpuFrameProbe.Result2 collect() {
      return null;
   }

   @Override
   public void close() {
   }
}
