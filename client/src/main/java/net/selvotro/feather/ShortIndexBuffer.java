/*
 * Mesh buffer that keeps a native staging copy of its vertices next to a static index buffer of
 * unsigned shorts. Subclasses define uploadTo, which writes one element into the staging buffer at
 * a fixed stride; uploadAll then pushes the whole staging buffer to the GPU. Drawing always uses
 * every index given at construction.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL11;

public abstract class ShortIndexBuffer extends MeshBuffer {
   private final ByteBuffer buffer;
   private final int elementSize;
   private final int indexCount;
   private final int indexType = 5123;

   public ShortIndexBuffer(int maxVertices, int elementSize, ShortBuffer indices) {
      // Element sizes above 65535 are rejected before any allocation.
      if (elementSize > 65535) {
         throw new UnsupportedOperationException();
      } else {
         // For example, 100 vertices of 32 bytes give a 3200-byte staging buffer, and the GPU
         // storage is allocated at that same capacity.
         this.buffer = BufferUtil.allocateNative(maxVertices * elementSize);
         this.allocateVertices(this.buffer.capacity(), GL15.GL_DYNAMIC_DRAW);
         this.uploadIndices(indices, GL15.GL_STATIC_DRAW);
         this.elementSize = elementSize;
         // Taken from the index buffer's capacity rather than its remaining count, so every index
         // slot is drawn.
         this.indexCount = indices.capacity();
      }
   }

   @Override
   protected void fillMesh(RenderPipeline3 pipeline) {
      RenderTypeDrawer.drawElements(pipeline.primitiveType, this.indexCount, GL11.GL_UNSIGNED_SHORT, 0L);
   }

   public void uploadElement(int elementIndex, VertexBuilder state) {
      // Writes go only to the CPU-side buffer at byte offset elementIndex * elementSize, so index
      // 3 at size 32 starts at byte 96; nothing reaches the GPU until uploadAll.
      this.uploadTo(this.buffer, elementIndex * this.elementSize, state);
   }

   public void uploadAll() {
      this.uploadVertices(this.buffer, GL15.GL_DYNAMIC_DRAW);
   }

   public VertexBuilder getUsage() {
      return this.bufferState;
   }

   protected abstract void uploadTo(ByteBuffer buffer, int i, VertexBuilder state);

   public int getElementSize() {
      return this.elementSize;
   }
}
