/*
 * Abstract per-frame GPU measurement whose concrete kind create picks from the render backend.
 * Implementations expose begin, isRecording, collect, which may return null, and close. Result2
 * holds the measured GPU time and submitted primitive count as an immutable value with field-wise
 * equality.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

abstract class GpuFrameProbe implements AutoCloseable{
   static GpuFrameProbe create() {
      // If DebugFlags is not yet initialized, the GL probe is chosen whatever the backend; only an
      // initialized Vulkan backend yields NoOpReloadHandle.
      if (DebugFlags.isInitialized() && DebugFlags.getInstance().getBackendType() == RenderBackend2.VULKAN) {
         return new NoOpReloadHandle();
      } else {
         return new GpuFrameProbeGl();
      }
   }

   abstract boolean isRecording();

   abstract void begin();

   @Nullable
   abstract GpuFrameProbe.Result2 collect();

   @Override
   public abstract void close();

   static final class Result2 {
      private final long gpuTimeNanos;
      private final long primitivesSubmitted;

      public Result2(final long gpuTimeNanos, final long primitivesSubmitted) {
         this.gpuTimeNanos = gpuTimeNanos;
         this.primitivesSubmitted = primitivesSubmitted;
      }

      public long getGpuTimeNanos() {
         return this.gpuTimeNanos;
      }

      public long getPrimitivesSubmitted() {
         return this.primitivesSubmitted;
      }

      @Override
      public boolean equals(final Object o) {
         if (o == this) {
            return true;
         } else if (!(o instanceof GpuFrameProbe.Result2)) {
            return false;
         } else {
            GpuFrameProbe.Result2 other = (GpuFrameProbe.Result2)o;
            if (this.getGpuTimeNanos() != other.getGpuTimeNanos()) {
               return false;
            } else {
               return this.getPrimitivesSubmitted() == other.getPrimitivesSubmitted();
            }
         }
      }

      @Override
      public int hashCode() {
         int PRIME = 59;
         int result = 1;
         long $gpuTimeNanos = this.getGpuTimeNanos();
         // Each long is folded by XOR of its high and low halves; for example gpuTimeNanos 1 and
         // primitivesSubmitted 0 give 1*59+1 = 60, then 60*59+0 = 3540.
         result = result * 59 + (int)($gpuTimeNanos >>> 32 ^ $gpuTimeNanos);
         long $primitivesSubmitted = this.getPrimitivesSubmitted();
         result = result * 59 + (int)($primitivesSubmitted >>> 32 ^ $primitivesSubmitted);
         return result;
      }

      @Override
      public String toString() {
         return "GpuFrameProbe.Result(gpuTimeNanos=" + this.getGpuTimeNanos() + ", primitivesSubmitted=" + this.getPrimitivesSubmitted() + ")";
      }
   }
}
