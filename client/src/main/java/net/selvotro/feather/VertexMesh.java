/*
 * Turns a list of vertices into a GPU triangle mesh. The constructor keeps a CPU copy of the
 * positions, packs every vertex into a native buffer, uploads it as a vertex buffer and wraps that
 * buffer in a NonIndexedMesh. The kept positions let computeBoundingBox work without reading GPU
 * memory. isOpen, getFMesh and close all check or delegate to the wrapped mesh.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector4f;

public class VertexMesh implements AutoCloseable {

  private static final FeatherAssert LOGGER = Assertions.forName("CosmeticMesh");

  private static final VertexLayout VERTEX_FORMAT = new VertexLayoutBuilder()
      .addElement("Position", VertexElementType.FLOAT3)
      .addElement("UV0", VertexElementType.FLOAT2)
      .addElement("Normal", VertexElementType.FLOAT3)
      .build();
  private static final int VERTEX_SIZE = VERTEX_FORMAT.getStride();

  private final String name;
  private final NonIndexedMesh fMesh;
  private final float[] positions;
  /**
   * Scratch vector reused across computeBoundingBox calls instead of allocating one per vertex.
   */
  private final Vector4f tmpPosition = new Vector4f();

  public VertexMesh(@NotNull List<Vertex> vertices, @NotNull String name) {
    Objects.requireNonNull(vertices, "vertices");
    Objects.requireNonNull(name, "name");
    if (vertices.isEmpty()) {
      LOGGER.warn("vertices list cannot be empty for mesh: {}", name);
    }
    this.name = name;
    // Stores three floats per vertex; for example, 12 vertices give 36 entries, with vertex i at
    // indices 3i to 3i+2.
    positions = new float[vertices.size() * 3];
    for (int i = 0; i < vertices.size(); i++) {
      Vertex v = vertices.get(i);
      positions[i * 3] = v.posX;
      positions[i * 3 + 1] = v.posY;
      positions[i * 3 + 2] = v.posZ;
    }
    // try-with-resources frees the native staging buffer after the upload, whether or not mesh
    // creation succeeds.
    try (NativeBuffer vertexData = toNativeBuffer(vertices)) {
      ByteBuffer vertexDataBuffer = vertexData.asByteBuffer();
      BufferDesc bufferDesc = BufferDesc.createVertexBuffer(vertexDataBuffer.remaining()).build();
      GpuBuffer2 vertexBuffer = DebugFlags.getInstance()
          .createBufferWithData(name + "_VBO", bufferDesc, vertexDataBuffer);
      try {
        fMesh = NonIndexedMesh.create(name, vertexBuffer, VERTEX_FORMAT, vertices.size(),
            PrimitiveType.TRIANGLES);
      } catch (Exception e) {
        // If wrapping fails, the newly created vertex buffer is closed here before the exception
        // is rethrown, so it is not left allocated.
        vertexBuffer.close();
        throw e;
      }
    }
  }

  private static NativeBuffer toNativeBuffer(List<Vertex> vertices) {
    // Multiplying as a long keeps the product exact before it is compared with Integer.MAX_VALUE.
    long bufferSizeLong = (long) vertices.size() * VERTEX_SIZE;
    if (bufferSizeLong > Integer.MAX_VALUE) {
      LOGGER.warn("buffer size {} exceeds maximum", bufferSizeLong);
    }
    NativeBuffer nativeBuffer = NativeBuffer.allocateBytes((int) bufferSizeLong);
    ByteBuffer buffer = nativeBuffer.asByteBuffer();
    for (Vertex vertex : vertices) {
      buffer.putFloat(vertex.posX);
      buffer.putFloat(vertex.posY);
      buffer.putFloat(vertex.posZ);
      buffer.putFloat(vertex.normalX);
      buffer.putFloat(vertex.normalY);
      buffer.putFloat(vertex.normalZ);
      buffer.putFloat(vertex.u);
      buffer.putFloat(vertex.v);
    }
    // Flipping sets the limit to the bytes written and the position to 0, so remaining() in the
    // constructor equals exactly the data size.
    buffer.flip();
    return nativeBuffer;
  }

  public BoundingBox computeBoundingBox(MatrixStack stack) {
    if (!isOpen()) {
      LOGGER.fail("Cannot compute bounding box on closed mesh: {}", name);
    }
    BoundingBox boundingBox = BoundingBox.empty();
    // Each position gets w = 1 so the top matrix's translation applies, and each transformed point
    // then widens the box. With no vertices the box stays as BoundingBox.empty() returned it.
    for (int i = 0; i < positions.length; i += 3) {
      tmpPosition.set(positions[i], positions[i + 1], positions[i + 2], 1f);
      MatrixHelpers.MatrixMath.transform(stack.peek(), tmpPosition);
      boundingBox.include(tmpPosition.x(), tmpPosition.y(), tmpPosition.z());
    }
    return boundingBox;
  }

  public NonIndexedMesh getFMesh() {
    if (!isOpen()) {
      LOGGER.fail("Cannot get FMesh from closed mesh: {}", name);
    }
    return fMesh;
  }

  public String getName() {
    return name;
  }

  public static VertexLayout getVertexFormat() {
    return VERTEX_FORMAT;
  }

  public boolean isOpen() {
    return fMesh.isValid();
  }

  @Override
  public void close() {
    fMesh.close();
  }

  public static class Vertex {

    public float posX;
    public float posY;
    public float posZ;
    public float normalX;
    public float normalY;
    public float normalZ;

    public float u;
    public float v;
  }
}
