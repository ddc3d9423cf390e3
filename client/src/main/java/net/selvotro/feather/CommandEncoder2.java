/*
 * Declares a command encoder contract: submitting and flushing work, nesting debug groups, opening
 * render passes on a framebuffer with optional color and depth-stencil clears, querying the
 * current and last pass, and clearing texture views. Both default createRenderPass overloads
 * funnel into the array form, so implementations only handle that one.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@NotNullByDefault
public interface CommandEncoder2 {
   int DEFAULT_FLAG = 2;

   void submit();

   void flush();

   void pushDebugGroup(String label);

   void pushDebugGroup(Supplier<String> label);

   void popDebugGroup();

   default GpuCommandEncoder2 createRenderPass(@UnknownNullability Framebuffer2 framebuffer, @Nullable ClearStates.Color2 colorClear, @Nullable ClearStates.DepthStencil depthClear) {
      // A non-null single color clear becomes a one-element array, while a null one is passed on
      // as a null array rather than as an array holding null.
      return this.createRenderPass(framebuffer, colorClear != null ? new ClearStates.Color2[]{colorClear} : null, depthClear);
   }

   GpuCommandEncoder2 createRenderPass(@UnknownNullability Framebuffer2 framebuffer, @Nullable ClearStates.Color2 @Nullable [] colorClears, @Nullable ClearStates.DepthStencil depthClear);

   default GpuCommandEncoder2 createRenderPass(@UnknownNullability Framebuffer2 framebuffer) {
      // The cast picks the array overload; both clears stay null, so nothing is cleared.
      return this.createRenderPass(framebuffer, (ClearStates.Color2[])null, null);
   }

   boolean isClosed();

   @Nullable
   GpuCommandEncoder2 getCurrentPass();

   GpuCommandEncoder2 getLastPass();

   void writeBuffer(@UnknownNullability RhiTextureClearDesc clearDesc, @Nullable TextureView2 @UnknownNullability ... destinations);

   TransferFuture getDevice();
}
