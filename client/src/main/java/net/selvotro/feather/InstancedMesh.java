/*
 * Bundles a vertex declaration, an optional vertex buffer, an optional index buffer and a required
 * per-instance buffer into one drawable. The static factories check their arguments, build a
 * declaration whose stream slots match the buffers, and close that declaration if wiring it up
 * throws; they cover three shapes: indexed with vertices, non-indexed with vertices, and indexed
 * with instance data only. updateInstanceData uploads per-instance bytes and sets the count that
 * draw and drawIndexed later pass to the encoder. bindVertexBuffer must bind the instance buffer
 * to the same slot the factory's declaration used, and closing releases only the index and
 * instance buffers whose ownership flags are set.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mesh for instanced rendering.
 *
 * <p>Combines an optional vertex buffer, an optional index buffer and an instance buffer for
 * rendering repeated geometry with per-instance data.
 */
public class InstancedMesh extends AbstractMesh {

  /**
   * Validation failures in the factories and the update and draw methods are reported through this
   * named helper.
   */
  private static final RhiAssert assertions = RhiAssert.forName("FInstancedMesh");

  @Nullable private final GpuBuffer2 indexBuffer;
  @Nullable private final IndexType indexFormat;
  private final int indexCount;

  private final GpuBuffer2 instanceBuffer;
  private final InstanceLayout instanceLayout;
  private final int maxInstances;

  /**
   * When a flag is false, onClose leaves that buffer open for its caller to close.
   */
  private final boolean ownsIndexBuffer;
  private final boolean ownsInstanceBuffer;

  /**
   * Derived from whether an index buffer was passed; it selects drawIndexed versus dispatch in
   * every draw path.
   */
  private final boolean indexed;
  /**
   * Derived from a null vertex buffer; it moves the instance buffer from binding slot 1 to slot 0.
   */
  private final boolean noVertexBuffer;
  /**
   * Volatile so that a count written by updateInstanceData is visible to a thread that later
   * draws; the draw methods read it once into a local.
   */
  private volatile int instanceCount;

  public InstancedMesh(
      @NotNull String name,
      @NotNull VertexBufferBase vertexDeclaration,
      @Nullable GpuBuffer2 vertexBuffer,
      @Nullable VertexLayout vertexLayout,
      int vertexCount,
      @Nullable GpuBuffer2 indexBuffer,
      @Nullable IndexType indexFormat,
      int indexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType,
      boolean ownsVertexDeclaration,
      boolean ownsVertexBuffer,
      boolean ownsIndexBuffer,
      boolean ownsInstanceBuffer) {

    // The constructor runs no count or validity checks; the factories do those before calling it.
    super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount, primitiveType, ownsVertexDeclaration, ownsVertexBuffer);
    this.indexBuffer = indexBuffer;
    this.indexFormat = indexFormat;
    this.indexCount = indexCount;

    // Only the instance buffer and layout are required here because every shape needs them; the
    // index fields may be null.
    this.instanceBuffer = Objects.requireNonNull(instanceBuffer, "instanceBuffer");
    this.instanceLayout = Objects.requireNonNull(instanceLayout, "instanceLayout");
    this.maxInstances = maxInstances;

    this.ownsIndexBuffer = ownsIndexBuffer;
    this.ownsInstanceBuffer = ownsInstanceBuffer;

    this.indexed = indexBuffer != null;
    this.noVertexBuffer = vertexBuffer == null;

    this.instanceCount = 0; // No instances visible until update called
  }

  /**
   * Convenience form that gives the mesh ownership of the vertex, index and instance buffers.
   */
  public static InstancedMesh createIndexed(
      @NotNull String name,
      @NotNull GpuBuffer2 vertexBuffer,
      @NotNull VertexLayout vertexLayout,
      int vertexCount,
      @NotNull GpuBuffer2 indexBuffer,
      @NotNull IndexType indexFormat,
      int indexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType) {

    return createIndexedOwned(
        name,
        vertexBuffer,
        vertexLayout,
        vertexCount,
        indexBuffer,
        indexFormat,
        indexCount,
        instanceBuffer,
        instanceLayout,
        maxInstances,
        primitiveType,
        true,
        true,
        true);
  }

  /**
   * Builds the indexed shape backed by vertices: vertex data on stream 0, instance data on stream
   * 1, plus the index buffer.
   */
  public static InstancedMesh createIndexedOwned(
      @NotNull String name,
      @NotNull GpuBuffer2 vertexBuffer,
      @NotNull VertexLayout vertexLayout,
      int vertexCount,
      @NotNull GpuBuffer2 indexBuffer,
      @NotNull IndexType indexFormat,
      int indexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType,
      boolean ownsVertexBuffer,
      boolean ownsIndexBuffer,
      boolean ownsInstanceBuffer) {

    Objects.requireNonNull(name, "name");
    Objects.requireNonNull(vertexBuffer, "vertexBuffer");
    Objects.requireNonNull(vertexLayout, "vertexLayout");
    Objects.requireNonNull(indexBuffer, "indexBuffer");
    Objects.requireNonNull(indexFormat, "indexFormat");
    Objects.requireNonNull(instanceBuffer, "instanceBuffer");
    Objects.requireNonNull(instanceLayout, "instanceLayout");
    Objects.requireNonNull(primitiveType, "primitiveType");

    // Buffers that report themselves invalid are rejected before any declaration is created.
    if (!vertexBuffer.isValid()) assertions.throwIllegalArgument("vertexBuffer is already closed");
    if (!indexBuffer.isValid()) assertions.throwIllegalArgument("indexBuffer is already closed");
    if (!instanceBuffer.isValid())
      assertions.throwIllegalArgument("instanceBuffer is already closed");

    // Zero vertices and zero indices are accepted, but maxInstances must be at least 1.
    if (vertexCount < 0) {
      assertions.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
    }
    if (indexCount < 0) {
      assertions.throwIllegalArgument("indexCount cannot be negative: {}", indexCount);
    }
    if (maxInstances <= 0) {
      assertions.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);
    }

    VertexDeclaration desc = VertexDeclaration.ofVertexAndInstance(vertexLayout, instanceLayout);
    // The declaration is created here, which is why the constructor is always given true for
    // ownsVertexDeclaration.
    VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(name + "_Decl", desc);

    try {
      // Slot numbers must agree with bindVertexBuffer: vertices on 0, instances on 1.
      decl.drawElements(0, vertexBuffer, 0);
      decl.drawElements(1, instanceBuffer, 0);
      decl.drawBuffer(indexBuffer, indexFormat, 0);

      return new InstancedMesh(
          name,
          decl,
          vertexBuffer,
          vertexLayout,
          vertexCount,
          indexBuffer,
          indexFormat,
          indexCount,
          instanceBuffer,
          instanceLayout,
          maxInstances,
          primitiveType,
          true,
          ownsVertexBuffer,
          ownsIndexBuffer,
          ownsInstanceBuffer);
    } catch (Exception e) {
      // On any failure while wiring or constructing, the new declaration is closed and the same
      // exception is rethrown; the buffers passed in are not closed here.
      decl.close();
      throw e;
    }
  }

  /**
   * Non-indexed convenience form; the mesh owns both the vertex and the instance buffer.
   */
  public static InstancedMesh createInstanced(
      @NotNull String name,
      @NotNull GpuBuffer2 vertexBuffer,
      @NotNull VertexLayout vertexLayout,
      int vertexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType) {

    return createInstancedOwned(
        name,
        vertexBuffer,
        vertexLayout,
        vertexCount,
        instanceBuffer,
        instanceLayout,
        maxInstances,
        primitiveType,
        true,
        true);
  }

  /**
   * Convenience form with no vertex buffer; the mesh owns both the index and the instance buffer.
   */
  public static InstancedMesh createIndexedInstanced(
      @NotNull String name,
      @NotNull GpuBuffer2 indexBuffer,
      @NotNull IndexType indexFormat,
      int indexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType) {

    return createIndexedInstancedOwned(
        name,
        indexBuffer,
        indexFormat,
        indexCount,
        instanceBuffer,
        instanceLayout,
        maxInstances,
        primitiveType,
        true,
        true);
  }

  /**
   * Builds the shape with no vertex buffer, where only instance data and indices reach the shader
   * and the vertex count is 0.
   */
  public static InstancedMesh createIndexedInstancedOwned(
      @NotNull String name,
      @NotNull GpuBuffer2 indexBuffer,
      @NotNull IndexType indexFormat,
      int indexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType,
      boolean ownsIndexBuffer,
      boolean ownsInstanceBuffer) {

    Objects.requireNonNull(name, "name");
    Objects.requireNonNull(indexBuffer, "indexBuffer");
    Objects.requireNonNull(indexFormat, "indexFormat");
    Objects.requireNonNull(instanceBuffer, "instanceBuffer");
    Objects.requireNonNull(instanceLayout, "instanceLayout");
    Objects.requireNonNull(primitiveType, "primitiveType");

    if (!indexBuffer.isValid()) assertions.throwIllegalArgument("indexBuffer is already closed");
    if (!instanceBuffer.isValid())
      assertions.throwIllegalArgument("instanceBuffer is already closed");

    if (indexCount < 0) {
      assertions.throwIllegalArgument("indexCount cannot be negative: {}", indexCount);
    }
    if (maxInstances <= 0) {
      assertions.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);
    }

    // No vertex layout exists here, so stream 0 describes the instance data.
    VertexDeclaration desc =
        VertexDeclaration.builder()
            .setStream(0, instanceLayout, 1)
            .build();
    VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(name + "_Decl", desc);

    try {
      decl.drawElements(0, instanceBuffer, 0);
      decl.drawBuffer(indexBuffer, indexFormat, 0);

      // A null vertex buffer and layout with count 0 set noVertexBuffer; ownsVertexBuffer is false
      // because there is no buffer to close.
      return new InstancedMesh(
          name,
          decl,
          null,
          null,
          0,
          indexBuffer,
          indexFormat,
          indexCount,
          instanceBuffer,
          instanceLayout,
          maxInstances,
          primitiveType,
          true,
          false,
          ownsIndexBuffer,
          ownsInstanceBuffer);
    } catch (Exception e) {
      decl.close();
      throw e;
    }
  }

  /**
   * Builds the non-indexed shape: vertices on stream 0, instances on stream 1, no index buffer.
   */
  public static InstancedMesh createInstancedOwned(
      @NotNull String name,
      @NotNull GpuBuffer2 vertexBuffer,
      @NotNull VertexLayout vertexLayout,
      int vertexCount,
      @NotNull GpuBuffer2 instanceBuffer,
      @NotNull InstanceLayout instanceLayout,
      int maxInstances,
      @NotNull PrimitiveType primitiveType,
      boolean ownsVertexBuffer,
      boolean ownsInstanceBuffer) {

    Objects.requireNonNull(name, "name");
    Objects.requireNonNull(vertexBuffer, "vertexBuffer");
    Objects.requireNonNull(vertexLayout, "vertexLayout");
    Objects.requireNonNull(instanceBuffer, "instanceBuffer");
    Objects.requireNonNull(instanceLayout, "instanceLayout");
    Objects.requireNonNull(primitiveType, "primitiveType");

    if (!vertexBuffer.isValid()) assertions.throwIllegalArgument("vertexBuffer is already closed");
    if (!instanceBuffer.isValid())
      assertions.throwIllegalArgument("instanceBuffer is already closed");

    if (vertexCount < 0) {
      assertions.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
    }
    if (maxInstances <= 0) {
      assertions.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);
    }

    // Same two-stream declaration as the indexed form, only without an index buffer attached.
    VertexDeclaration desc = VertexDeclaration.ofVertexAndInstance(vertexLayout, instanceLayout);
    VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(name + "_Decl", desc);

    try {
      decl.drawElements(0, vertexBuffer, 0);
      decl.drawElements(1, instanceBuffer, 0);

      // Index fields are null and 0, so indexed is false and every draw goes through dispatch with
      // vertexCount.
      return new InstancedMesh(
          name,
          decl,
          vertexBuffer,
          vertexLayout,
          vertexCount,
          null,
          null,
          0,
          instanceBuffer,
          instanceLayout,
          maxInstances,
          primitiveType,
          true,
          ownsVertexBuffer,
          false,
          ownsInstanceBuffer);
    } catch (Exception e) {
      decl.close();
      throw e;
    }
  }

  @Override
  protected void bindVertexBuffer(@NotNull GpuCommandEncoder2 renderPass) {
    // The base mesh's buffers are bound first, then the index buffer when present, then the
    // instance buffer.
    super.bindVertexBuffer(renderPass);
    if (indexed && indexBuffer != null) {
      renderPass.bindIndexBuffer(indexBuffer, indexFormat, 0);
    }

    // The slot must match the factories: 0 when there is no vertex buffer, 1 otherwise.
    int instanceBufferBinding = noVertexBuffer ? 0 : 1;
    renderPass.bindVertexBuffer(instanceBufferBinding, instanceBuffer, 0);
  }

  /**
   * Overwrites the instance buffer from offset 0 and sets how many instances draw and drawIndexed
   * render.
   */
  public void updateInstanceData(@NotNull ByteBuffer data, int instanceCount) {
    if (isClosed()) {
      assertions.throwIllegalState("Cannot update instances on closed mesh: {}", name);
    }
    if (!instanceBuffer.isValid()) {
      assertions.throwIllegalState("Cannot update instances: buffer is invalid for mesh: {}", name);
    }
    // Zero is accepted and makes later draw and drawIndexed calls render no instances.
    if (instanceCount < 0 || instanceCount > maxInstances) {
      assertions.throwIllegalArgument(
          "Instance count {} out of bounds [0, {}]", instanceCount, maxInstances);
    }

    // Computed in long so that a large count times the stride cannot overflow int; e.g. 10
    // instances with a 64-byte stride need exactly 640 remaining bytes, no more and no less.
    long expectedSize = (long) instanceCount * instanceLayout.getStride();
    if (data.remaining() != expectedSize) {
      assertions.throwIllegalArgument(
          "Instance data size ({}) does not match expected for {} instances ({})",
          data.remaining(),
          instanceCount,
          expectedSize);
    }

    DebugFlags.getInstance().getUploadQueue().uploadAtOffset(instanceBuffer, 0, data);
    // The count is stored only after the upload call returns, so an upload that throws leaves the
    // previous count in place.
    this.instanceCount = instanceCount;
  }

  @Override
  public void draw(GpuCommandEncoder2 renderPass) {
    // Read once so the whole call uses one value even if another thread updates it; before any
    // update this is 0.
    int instances = instanceCount;
    if (indexed) {
      // An indexed mesh draws all indexCount indices; otherwise vertexCount vertices are
      // dispatched starting at 0.
      renderPass.drawIndexed(0, 0, indexCount, instances);
    } else {
      renderPass.dispatch(0, vertexCount, instances);
    }
  }

  @Override
  public void drawIndexed(GpuCommandEncoder2 renderPass, int first, int count) {
    // The bound is written as a subtraction so first + count cannot overflow. For example, with
    // indexCount 36 and first 30, count may be at most 6. A non-indexed mesh is checked against
    // its vertexCount instead.
    int total = indexed ? indexCount : vertexCount;
    if (first < 0 || count < 0 || first > total || count > (total - first)) {
      assertions.throwIllegalArgument(
          "drawRange out of bounds: offset={}, count={}, total={}", first, count, total);
    }
    // Same single read of the shared count as in draw.
    int instances = instanceCount;
    if (indexed) {
      renderPass.drawIndexed(0, first, count, instances);
    } else {
      renderPass.dispatch(first, count, instances);
    }
  }

  /**
   * Draws the whole mesh with a caller-supplied instance count instead of the stored one, checked
   * against maxInstances.
   */
  public void drawInstances(GpuCommandEncoder2 renderPass, int instances) {
    if (instances > maxInstances) {
      assertions.throwIllegalArgument(
          "Instance count {} exceeds max instances {}", instances, maxInstances);
    }
    if (indexed) {
      renderPass.drawIndexed(0, 0, indexCount, instances);
    } else {
      renderPass.dispatch(0, vertexCount, instances);
    }
  }

  @Nullable
  public GpuBuffer2 getIndexBuffer() {
    return indexBuffer;
  }

  @Nullable
  public IndexType getIndexFormat() {
    return indexFormat;
  }

  @NotNull
  public GpuBuffer2 getInstanceBuffer() {
    return instanceBuffer;
  }

  @NotNull
  public InstanceLayout getInstanceLayout() {
    return instanceLayout;
  }

  public boolean isIndexed() {
    return indexed;
  }

  public boolean hasNoVertexBuffer() {
    return noVertexBuffer;
  }

  public int getInstanceCount() {
    return instanceCount;
  }

  public int getMaxInstances() {
    return maxInstances;
  }

  public int getIndexCount() {
    // Reports 0 for a non-indexed mesh, whatever indexCount was passed to the constructor.
    return indexed ? indexCount : 0;
  }

  @Override
  public boolean isValid() {
    // True only while the base mesh, the instance buffer and, for an indexed mesh, the index
    // buffer all report valid.
    boolean valid = super.isValid() && instanceBuffer.isValid();
    if (indexed && indexBuffer != null) {
      valid = valid && indexBuffer.isValid();
    }
    return valid;
  }

  @Override
  protected void onClose() {
    // The finally block makes an owned instance buffer close even if closing the index buffer
    // throws.
    try {
      if (ownsIndexBuffer) {
        if (indexBuffer != null) indexBuffer.close();
      }
    } finally {
      if (ownsInstanceBuffer) {
        instanceBuffer.close();
      }
    }
  }

  @Override
  public String toString() {
    // Calls isValid, so the text reflects the buffers' current state; indexCount appears only for
    // indexed meshes.
    return "FInstancedMesh{"
        + "name='"
        + name
        + '\''
        + ", primitiveType="
        + primitiveType
        + ", indexed="
        + indexed
        + ", vertexCount="
        + getVertexCount()
        + (indexed ? ", indexCount=" + getIndexCount() : "")
        + ", instanceCount="
        + instanceCount
        + ", maxInstances="
        + maxInstances
        + ", valid="
        + isValid()
        + '}';
  }
}
