/*
 * Wraps a dynamic indexed triangle mesh whose vertices hold position, UV and normal floats.
 * Callers write vertices one at a time into the mesh's CPU-side buffer with setVertex, which marks
 * the mesh dirty. They then call upload to send the pending changes, and use getRhiMesh to get the
 * underlying mesh for drawing. setVertex, upload and getRhiMesh each check isOpen first and go
 * through throwIllegalState once the mesh has been closed.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CloakMesh implements AutoCloseable {
   private static final NamedPreconditions LOGGER = Assertions.assertThat("CloakMesh");
   /**
    * The element order fixes the byte offsets that setVertex writes: position at 0, UV at 12 and
    * normal at 20, assuming 4-byte floats.
    */
   private static final VertexLayout VERTEX_FORMAT = new VertexLayoutBuilder()
      .addElement("Position", VertexElementType.FLOAT3)
      .addElement("UV", VertexElementType.FLOAT2)
      .addElement("Normal", VertexElementType.FLOAT3)
      .build();
   private static final int STRIDE = VERTEX_FORMAT.getStride();
   private final DynamicIndexedMesh mesh;
   /**
    * A builder handed out by getVertices; setVertex reads whichever builder it is passed, not
    * necessarily this one.
    */
   private final VertexBuilder vertices = new VertexBuilder();

   public CloakMesh(int vertexCount, ShortBuffer indices) {
      this.mesh = DynamicIndexedMesh.createFromIndices("CloakMesh", VERTEX_FORMAT, vertexCount, indices, PrimitiveType.TRIANGLES);
   }

   public VertexBuilder getVertices() {
      return this.vertices;
   }

   public void setVertex(int index, @NotNull VertexBuilder vertexData) {
      Objects.requireNonNull(vertexData, "vertex");
      if (!this.isOpen()) {
         LOGGER.throwIllegalState("Cannot update vertex on closed mesh");
      }

      // The valid range is [0, vertexCount) as set at construction, so with 24 vertices index 24
      // is rejected.
      int limit = this.mesh.getVertexCount();
      if (index < 0 || index >= limit) {
         LOGGER.throwIndexOutOfBounds("vertex index {} out of bounds [0, {})", index, limit);
      }

      // Byte offset of the vertex's record; for example, with a 32-byte stride, vertex 3 starts at
      // byte 96.
      int base = index * STRIDE;
      ByteBuffer buffer = this.mesh.getCpuBuffer();
      // Absolute puts leave the buffer's position untouched, so writes to different vertices do
      // not interfere through shared position state.
      buffer.putFloat(base, vertexData.getX());
      buffer.putFloat(base + 4, vertexData.getY());
      buffer.putFloat(base + 8, vertexData.getZ());
      buffer.putFloat(base + 12, vertexData.getU());
      buffer.putFloat(base + 16, vertexData.getV());
      buffer.putFloat(base + 20, vertexData.getNormalX());
      buffer.putFloat(base + 24, vertexData.getNormalY());
      buffer.putFloat(base + 28, vertexData.getNormalZ());
      // This only flags the change; the data is sent later, when upload calls uploadIfDirty.
      this.mesh.markDirty();
   }

   public void upload() {
      if (!this.isOpen()) {
         LOGGER.throwIllegalState("Cannot upload closed mesh");
      }

      this.mesh.uploadIfDirty();
   }

   public IndexedMesh getRhiMesh() {
      if (!this.isOpen()) {
         LOGGER.throwIllegalState("Cannot get RhiMesh from closed mesh");
      }

      return this.mesh;
   }

   public int getStride() {
      return STRIDE;
   }

   public static VertexLayout getVertexFormat() {
      return VERTEX_FORMAT;
   }

   public boolean isOpen() {
      return this.mesh.isValid();
   }

   @Override
   public void close() {
      // The isOpen guard makes a second close call do nothing.
      if (this.isOpen()) {
         this.mesh.close();
      }
   }
}
