/*
 * Vertex builder that writes its vertices into a region of the ring buffer held by its spec's
 * allocator. claimVertex hands out each new vertex, bumping field_1554 and moving a write pointer
 * forward by field_52074 bytes, and it refuses to go past the spec's maxVertices. When the builder
 * is built, the vertices are wrapped as an Allocation over that same region, starting at
 * spec.startOffset.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.stream.Collectors;

import net.minecraft.class_287;
import net.minecraft.class_9801;

import org.lwjgl.system.MemoryUtil;

public class BatchBufferBuilder extends class_287 {
    private final BatchBufferSpec spec;
    private long nextOffset;
  
    public BatchBufferBuilder(BatchBufferSpec spec, VertexFormat.class_5596 drawMode, VertexFormat vertexFormat) {
        super(null, drawMode, vertexFormat);

        this.spec = spec;
        // The write pointer starts at the ring buffer's field_52082 plus startOffset, and
        // nextOffset marks where the next vertex will go.
        this.field_52072 = spec.bufferStorage.getRingBuffer().field_52082 + this.spec.startOffset;
        this.nextOffset = this.field_52072;
    }

    @Override
    protected class_9801 method_60804() {
        // With no vertices there is nothing to wrap, so null is returned; otherwise the allocation
        // spans field_1554 × field_52074 bytes, for example 4 vertices of 32 bytes give 128.
        if (this.field_1554 == 0) {
            return null;
        } else {
            int i = this.field_1554 * this.field_52074;
            BatchBufferAllocator.RingBuffer.Allocation allocation = this.spec.bufferStorage.getRingBuffer().new Allocation(this.spec.startOffset, i, 0);
            int j = this.field_52073.method_31973(this.field_1554);
            // The index type is chosen from the vertex count.
            VertexFormat.class_5595 indexType = VertexFormat.class_5595.method_31972(this.field_1554);
            return new class_9801(allocation, new class_9801.class_4574(this.field_1565, this.field_1554, j, this.field_52073, indexType));
        }
    }

    // Vertices are claimed from the shared batch storage
      @Override
      protected long method_60805() {
           // The current vertex is checked first, then a new one is claimed.
           this.method_60802();
           this.method_60806();
           return this.claimVertex();
      }

        @Override
      public void method_60806() {
          // A vertex whose elements are not all set, meaning field_52077 is nonzero, fails here
          // with the names of the missing elements.
          if (this.field_1554 != 0) {
              long vertexPointer;
              if (this.field_52077 != 0) {
                  String missingElements = VertexFormatElement.elementsFromMask(this.field_52077).map(this.field_1565::getElementName).collect(Collectors.joining(", "));
                  throw new IllegalStateException("Missing elements in vertex: " + missingElements);
              }

              // For these two draw modes an extra vertex is claimed, and the bytes of the vertex
              // just before it are copied in, which repeats the last vertex.
              if (this.field_52073 == VertexFormat.class_5596.field_27377 || this.field_52073 == VertexFormat.class_5596.field_27378) {
                  vertexPointer = this.claimVertex();
                  MemoryUtil.memCopy(vertexPointer - (long)this.field_52074, vertexPointer, (long)this.field_52074);
              }
          }
      }

      private long claimVertex() {
           // Example with stride 32 and base B: the first call returns B and moves nextOffset to
           // B+32, and the second call returns B+32.
           if (this.field_1554 + 1 > this.spec.maxVertices) {
               throw new IllegalStateException("Exceeded max vertex count");
           } else {
               ++this.field_1554;
               this.field_52072 = this.nextOffset;
               this.nextOffset += (long)this.field_52074;
               return this.field_52072;
           }
      }
}
