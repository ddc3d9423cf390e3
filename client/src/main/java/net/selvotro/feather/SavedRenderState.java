/*
 * Holds RenderSystem's model-view stack, projection slice, projection type and fog slice as they
 * were, for ProjectionController.restoreState to put back.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_10366;

import org.joml.Matrix4fStack;

public class SavedRenderState {
   /**
    * Holds the stack object itself, so later pushes onto that stack also change what is saved
    * here.
    */
   public final Matrix4fStack modelViewStack;
   public final GpuBufferSlice projectionBuffer;
   public final class_10366 projectionType;
   public final GpuBufferSlice fogBuffer;

   public SavedRenderState(Matrix4fStack modelViewStack, GpuBufferSlice projectionBuffer, class_10366 projectionType, GpuBufferSlice fogBuffer) {
      this.modelViewStack = modelViewStack;
      this.projectionBuffer = projectionBuffer;
      this.projectionType = projectionType;
      this.fogBuffer = fogBuffer;
   }
}
