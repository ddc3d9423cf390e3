package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instanced mesh — a drawable mesh with per-instance data.
 *
 * <p>Extends {@link Mesh} and adds a second vertex buffer for per-instance data
 * (model matrices, tints, UVs, colors, etc.). Draws with instanced draw calls,
 * indexed or non-indexed.</p>
 *
 * <p><b>Architecture:</b></p>
 * <ul>
 *   <li><b>Stream 0</b>: Per-vertex data (positions, normals, UVs) — optional for indexOnly</li>
 *   <li><b>Stream 1</b>: Per-instance data (stream 0 when there is no vertex buffer)</li>
 *   <li><b>Index</b>: Optional shared index buffer</li>
 * </ul>
 *
 * <p><b>Update Patterns:</b></p>
 * <ul>
 *   <li>{@link #updateInstances} - Upload new instance data into the instance buffer</li>
 *   <li>{@code drawBound()} + {@code rebindBuffers()} - Draw and rebind with the declaration already bound</li>
 * </ul>
 *
 * <p><b>Factory Methods:</b></p>
 * <ul>
 *   <li>{@link #createIndexed} - Vertex + index + instance buffers</li>
 *   <li>{@link #createNonIndexed} - Vertex + instance buffers only</li>
 *   <li>{@link #createIndexOnly} - Index + instance buffers only</li>
 * </ul>
 *
 * <p><b>Lifetime:</b> Closes only the index and instance buffers it was told it owns.</p>
 *
 * @see Mesh
 * @see RhiVertexArray
 * @see InstanceLayout
 * @see VertexLayout
 * @see IndexType
 */
public class InstancedMesh extends Mesh {
    /**
     * Helper that raises the IllegalArgument and IllegalState errors for the checks in this class,
     * under the name "RhiInstancedMesh".
     */
    private static final NamedPreconditions logger = Preconditions.forName("RhiInstancedMesh");

    /** Index buffer (may be null for non-indexed rendering). */
    @Nullable
    private final RhiBuffer indexBuffer;

    /** Index format. Null if non-indexed. */
    @Nullable
    private final IndexType indexFormat;

    /** Number of indices. */
    private final int indexCount;

    /** Instance buffer (per-instance data). */
    private final RhiBuffer instanceBuffer;

    /** Instance layout definition. */
    private final InstanceLayout instanceLayout;

    /** Maximum instances the buffer can hold. */
    private final int maxInstances;

    /** Whether this mesh owns the index buffer. */
    private final boolean ownsIndexBuffer;

    /** Whether this mesh owns the instance buffer. */
    private final boolean ownsInstanceBuffer;

    /** Whether the mesh is indexed. */
    private final boolean indexed;

    /** Whether the vertex buffer is absent (index-only mesh). */
    private final boolean vertexBufferAbsent;

    /** Current number of instances to render. */
    private volatile int instanceCount;

    /**
     * Constructs a new instanced mesh (internal constructor).
     */
    public InstancedMesh(@NotNull String name, @NotNull RhiVertexArray vertexDeclaration,
                         @Nullable RhiBuffer vertexBuffer, @Nullable VertexLayout vertexLayout,
                         int vertexCount, @Nullable RhiBuffer indexBuffer,
                         @Nullable IndexType indexFormat, int indexCount,
                         @NotNull RhiBuffer instanceBuffer, @NotNull InstanceLayout instanceLayout,
                         int maxInstances, @NotNull PrimitiveType primitiveType,
                         boolean ownsVertexDeclaration, boolean ownsVertexBuffer,
                         boolean ownsIndexBuffer, boolean ownsInstanceBuffer) {
        // Mesh keeps the declaration and vertex buffer, and its close() releases them after
        // releaseResources() has released the index and instance buffers.
        super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount, primitiveType,
                ownsVertexDeclaration, ownsVertexBuffer);

        this.indexBuffer = indexBuffer;
        this.indexFormat = indexFormat;
        this.indexCount = indexCount;
        // The instance buffer and layout are required even when the constructor is called
        // directly, because bindBuffers() and updateInstances() use them without null checks.
        this.instanceBuffer = Objects.requireNonNull(instanceBuffer, "instanceBuffer");
        this.instanceLayout = Objects.requireNonNull(instanceLayout, "instanceLayout");
        this.maxInstances = maxInstances;
        this.ownsIndexBuffer = ownsIndexBuffer;
        this.ownsInstanceBuffer = ownsInstanceBuffer;
        // Whether the mesh is indexed depends only on the index buffer being present. indexFormat
        // and indexCount are read only when this is true.
        this.indexed = (indexBuffer != null);
        // Picks the stream for the instance buffer in bindBuffers(). Index-only meshes put it on
        // stream 0.
        this.vertexBufferAbsent = (vertexBuffer == null);
        // Starts at zero, so draw() and drawBound() draw nothing until updateInstances() supplies
        // data.
        this.instanceCount = 0;
    }

    /**
     * Creates an indexed instanced mesh that owns its vertex, index and instance buffers.
     */
    public static InstancedMesh createIndexed(@NotNull String name,
                                               @NotNull RhiBuffer vertexBuffer,
                                               @NotNull VertexLayout vertexLayout,
                                               int vertexCount,
                                               @NotNull RhiBuffer indexBuffer,
                                               @NotNull IndexType indexFormat,
                                               int indexCount,
                                               @NotNull RhiBuffer instanceBuffer,
                                               @NotNull InstanceLayout instanceLayout,
                                               int maxInstances,
                                               @NotNull PrimitiveType primType) {
        // The mesh owns all three buffers. The declaration it creates is always owned, whatever
        // the flags say.
        return createIndexedWithFlags(name, vertexBuffer, vertexLayout, vertexCount,
                indexBuffer, indexFormat, indexCount, instanceBuffer, instanceLayout,
                maxInstances, primType, true, true, true);
    }

    /**
     * Creates an indexed instanced mesh with custom ownership flags.
     */
    public static InstancedMesh createIndexedWithFlags(@NotNull String name,
                                                        @NotNull RhiBuffer vertexBuffer,
                                                        @NotNull VertexLayout vertexLayout,
                                                        int vertexCount,
                                                        @NotNull RhiBuffer indexBuffer,
                                                        @NotNull IndexType indexFormat,
                                                        int indexCount,
                                                        @NotNull RhiBuffer instanceBuffer,
                                                        @NotNull InstanceLayout instanceLayout,
                                                        int maxInstances,
                                                        @NotNull PrimitiveType primType,
                                                        boolean ownsVb, boolean ownsIb, boolean ownsInstb) {
        // Nulls are rejected before the isValid() calls below, which would otherwise fail on a
        // null buffer.
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexBuffer, "vertexBuffer");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(indexBuffer, "indexBuffer");
        Objects.requireNonNull(indexFormat, "indexFormat");
        Objects.requireNonNull(instanceBuffer, "instanceBuffer");
        Objects.requireNonNull(instanceLayout, "instanceLayout");
        Objects.requireNonNull(primType, "primitiveType");

        // Closed buffers are rejected before the declaration is created, so failing these checks
        // leaves nothing to release.
        if (!vertexBuffer.isValid()) logger.throwIllegalArgument("vertexBuffer is already closed");
        if (!indexBuffer.isValid()) logger.throwIllegalArgument("indexBuffer is already closed");
        if (!instanceBuffer.isValid()) logger.throwIllegalArgument("instanceBuffer is already closed");
        // A vertexCount or indexCount of zero is allowed. maxInstances must be at least 1.
        if (vertexCount < 0) logger.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
        if (indexCount < 0) logger.throwIllegalArgument("indexCount cannot be negative: {}", indexCount);
        if (maxInstances <= 0) logger.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);

        // The vertex layout comes first and the instance layout second, matching streams 0 and 1
        // bound below.
        RhiVertexLayout compositeLayout = RhiVertexLayout.of(vertexLayout, instanceLayout);

        // The declaration name is the mesh name with a suffix, e.g. "Grass" becomes "Grass_Decl".
        RhiVertexArray declaration = RenderDevice.getInstance().createVertexArray(name + "_Decl", compositeLayout);

        // Until the constructor returns, no mesh owns the declaration. Any exception up to that
        // point closes it here and is then rethrown.
        try {
            declaration.bindVertexBuffer(0, vertexBuffer, 0);
            declaration.bindVertexBuffer(1, instanceBuffer, 0);
            declaration.bindIndexBuffer(indexBuffer, indexFormat, 0);

            // The declaration is always owned (true) because this factory created it. The caller's
            // flags cover only the buffers.
            return new InstancedMesh(name, declaration, vertexBuffer, vertexLayout, vertexCount,
                    indexBuffer, indexFormat, indexCount,
                    instanceBuffer, instanceLayout, maxInstances,
                    primType, true, ownsVb, ownsIb, ownsInstb);
        } catch (Exception e) {
            declaration.close();
            throw e;
        }
    }

    /**
     * Creates a non-indexed instanced mesh that owns its vertex and instance buffers.
     */
    public static InstancedMesh createNonIndexed(@NotNull String name,
                                                  @NotNull RhiBuffer vertexBuffer,
                                                  @NotNull VertexLayout vertexLayout,
                                                  int vertexCount,
                                                  @NotNull RhiBuffer instanceBuffer,
                                                  @NotNull InstanceLayout instanceLayout,
                                                  int maxInstances,
                                                  @NotNull PrimitiveType primType) {
        return createWithFlags(name, vertexBuffer, vertexLayout, vertexCount,
                instanceBuffer, instanceLayout, maxInstances, primType, true, true);
    }

    /**
     * Creates an index-only instanced mesh (indices + instance data)
     * that owns its index and instance buffers.
     */
    public static InstancedMesh createIndexOnly(@NotNull String name,
                                                 @NotNull RhiBuffer indexBuffer,
                                                 @NotNull IndexType indexFormat,
                                                 int indexCount,
                                                 @NotNull RhiBuffer instanceBuffer,
                                                 @NotNull InstanceLayout instanceLayout,
                                                 int maxInstances,
                                                 @NotNull PrimitiveType primType) {
        // The mesh owns both the index and instance buffers.
        return createIndexOnlyWithFlags(name, indexBuffer, indexFormat, indexCount,
                instanceBuffer, instanceLayout, maxInstances, primType, true, true);
    }

    /**
     * Creates an index-only instanced mesh with custom ownership flags.
     * The instance buffer is bound to stream 0.
     */
    public static InstancedMesh createIndexOnlyWithFlags(@NotNull String name,
                                                          @NotNull RhiBuffer indexBuffer,
                                                          @NotNull IndexType indexFormat,
                                                          int indexCount,
                                                          @NotNull RhiBuffer instanceBuffer,
                                                          @NotNull InstanceLayout instanceLayout,
                                                          int maxInstances,
                                                          @NotNull PrimitiveType primType,
                                                          boolean ownsIndexBuffer,
                                                          boolean ownsInstanceBuffer) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(indexBuffer, "indexBuffer");
        Objects.requireNonNull(indexFormat, "indexFormat");
        Objects.requireNonNull(instanceBuffer, "instanceBuffer");
        Objects.requireNonNull(instanceLayout, "instanceLayout");
        Objects.requireNonNull(primType, "primitiveType");

        if (!indexBuffer.isValid()) logger.throwIllegalArgument("indexBuffer is already closed");
        if (!instanceBuffer.isValid()) logger.throwIllegalArgument("instanceBuffer is already closed");
        if (indexCount < 0) logger.throwIllegalArgument("indexCount cannot be negative: {}", indexCount);
        if (maxInstances <= 0) logger.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);

        // There is only one binding: with no vertex data, the instance layout sits on stream 0.
        // This matches bindBuffers(), where vertexBufferAbsent selects stream 0.
        RhiVertexLayout compositeLayout = RhiVertexLayout.builder()
                .binding(0, instanceLayout, 1)
                .build();

        RhiVertexArray declaration = RenderDevice.getInstance().createVertexArray(name + "_Decl", compositeLayout);

        try {
            declaration.bindVertexBuffer(0, instanceBuffer, 0);
            declaration.bindIndexBuffer(indexBuffer, indexFormat, 0);

            // There is no vertex buffer, layout or vertices, so ownsVertexBuffer is false. A
            // non-indexed draw is never taken, because indexed is true.
            return new InstancedMesh(name, declaration, null, null, 0,
                    indexBuffer, indexFormat, indexCount,
                    instanceBuffer, instanceLayout, maxInstances,
                    primType, true, false, ownsIndexBuffer, ownsInstanceBuffer);
        } catch (Exception e) {
            declaration.close();
            throw e;
        }
    }

    /**
     * Creates a non-indexed instanced mesh with custom ownership flags.
     */
    public static InstancedMesh createWithFlags(@NotNull String name,
                                                 @NotNull RhiBuffer vertexBuffer,
                                                 @NotNull VertexLayout vertexLayout,
                                                 int vertexCount,
                                                 @NotNull RhiBuffer instanceBuffer,
                                                 @NotNull InstanceLayout instanceLayout,
                                                 int maxInstances,
                                                 @NotNull PrimitiveType primType,
                                                 boolean ownsVb, boolean ownsInstb) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexBuffer, "vertexBuffer");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(instanceBuffer, "instanceBuffer");
        Objects.requireNonNull(instanceLayout, "instanceLayout");
        Objects.requireNonNull(primType, "primitiveType");

        if (!vertexBuffer.isValid()) logger.throwIllegalArgument("vertexBuffer is already closed");
        if (!instanceBuffer.isValid()) logger.throwIllegalArgument("instanceBuffer is already closed");
        if (vertexCount < 0) logger.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
        if (maxInstances <= 0) logger.throwIllegalArgument("maxInstances must be positive: {}", maxInstances);

        RhiVertexLayout compositeLayout = RhiVertexLayout.of(vertexLayout, instanceLayout);

        RhiVertexArray declaration = RenderDevice.getInstance().createVertexArray(name + "_Decl", compositeLayout);

        try {
            declaration.bindVertexBuffer(0, vertexBuffer, 0);
            declaration.bindVertexBuffer(1, instanceBuffer, 0);

            // There is no index buffer, so indexed becomes false and ownsIndexBuffer is false.
            // Draws use drawArraysInstanced over vertexCount.
            return new InstancedMesh(name, declaration, vertexBuffer, vertexLayout, vertexCount,
                    null, null, 0,
                    instanceBuffer, instanceLayout, maxInstances,
                    primType, true, ownsVb, false, ownsInstb);
        } catch (Exception e) {
            declaration.close();
            throw e;
        }
    }

    // ============================================
    // Core Methods
    // ============================================

    /**
     * Binds vertex, index and instance buffers (picks the right stream).
     *
     * <p>For meshes without a vertex buffer (vertexBuffer == null),
     * the instance buffer binds to stream 0, not stream 1.</p>
     */
    @Override
    protected void bindBuffers() {
        // Binds the vertex buffer to stream 0, but only if there is one.
        super.bindBuffers();
        // The buffer null check repeats the indexed test so that indexBuffer needs no dereference
        // guard.
        if (indexed && indexBuffer != null) {
            vertexDeclaration.bindIndexBuffer(indexBuffer, indexFormat, 0);
        }
        // With a vertex buffer this is 0 + 1 = 1, and without one it is 0. This must match the
        // layout each factory built. A fixed stream 1 would break index-only meshes.
        int instanceStream = vertexBufferAbsent ? 0 : VERTEX_STREAM + 1;
        vertexDeclaration.bindVertexBuffer(instanceStream, instanceBuffer, 0);
    }

    /**
     * Updates instance data in the instance buffer.
     *
     * <p>Uploads the data to the start of the instance buffer and sets the
     * number of instances drawn by {@link #draw()}.</p>
     *
     * @param instanceData ByteBuffer containing exactly {@code instanceCount * instanceLayout.getStride()} remaining bytes
     * @param instanceCount Number of instances to render (0..maxInstances)
     * @throws IllegalStateException if mesh is closed
     */
    public void updateInstances(@NotNull ByteBuffer instanceData, int instanceCount) {
        // Checks run before any upload, so a rejected call leaves both the buffer and
        // instanceCount unchanged.
        if (isClosed()) logger.throwIllegalState("Cannot update instances on closed mesh: {}", name);
        if (!instanceBuffer.isValid()) logger.throwIllegalState("Cannot update instances: buffer is invalid for mesh: {}", name);
        // Zero is allowed. It uploads an empty buffer, and draw() then does nothing.
        if (instanceCount < 0 || instanceCount > maxInstances) logger.throwIllegalArgument("Instance count {} out of bounds [0, {}]", instanceCount, maxInstances);

        // Computed in long so large counts cannot overflow int. For example, stride 64 ×
        // 40,000,000 instances = 2,560,000,000 bytes, which is above Integer.MAX_VALUE. With
        // stride 64 and 100 instances, exactly 6,400 bytes must remain.
        long expectedBytes = (long) instanceCount * instanceLayout.getStride();
        if (instanceData.remaining() != expectedBytes) logger.throwIllegalArgument("Instance data size ({}) does not match expected for {} instances ({})", instanceData.remaining(), instanceCount, expectedBytes);

        // Always writes from offset 0, so each call overwrites the start of the buffer rather than
        // appending.
        RenderDevice.getInstance().currentContext().updateBuffer(instanceBuffer, 0, instanceData);
        // Set only after the upload returns, so a failed upload keeps the previous count. The
        // field is volatile, so other threads see the new count.
        this.instanceCount = instanceCount;
    }

    // ============================================
    // Drawing - Instanced Draw Calls
    // ============================================

    /**
     * Binds the vertex declaration and draws all instances.
     *
     * <p>Draws the instances uploaded by the last
     * {@link #updateInstances(ByteBuffer, int)} call; does nothing if there are none.</p>
     *
     * @throws IllegalStateException if mesh is closed or invalid
     */
    @Override
    public void draw() {
        // Returns before bind(), so with no instances even a closed mesh returns quietly here.
        // drawBound() checks state first.
        if (instanceCount <= 0) return;
        bind();
        try {
            // unbind() sits in finally, so the declaration is released even when the draw throws.
            drawBound();
        } finally {
            unbind();
        }
    }

    /**
     * Draws with the vertex declaration already bound.
     *
     * <p><strong>Instance count</strong>: Uses {@link #instanceCount}
     * from the last {@link #updateInstances(ByteBuffer, int)} call.</p>
     *
     * @throws IllegalStateException if mesh is closed or declaration not bound
     */
    @Override
    public void drawBound() {
        // State is checked before the count, so a closed or unbound mesh throws even with zero
        // instances.
        ensureDrawBound();

        // The volatile field is read once, so the check and the draw call use the same value even
        // if updateInstances() runs meanwhile.
        int count = instanceCount;
        if (count <= 0) return;

        if (indexed) {
            // Each instance draws indexCount indices starting at offset 0 of the index buffer.
            RenderDevice.getInstance().drawElementsInstanced(
                    GlPrimitiveTypes.toGlPrimitive(primitiveType),
                    indexCount,
                    GlIndexTypes.toGlIndexType(indexFormat),
                    0,
                    count
            );
        } else {
            // Each instance draws vertexCount vertices starting at vertex 0.
            RenderDevice.getInstance().drawArraysInstanced(
                    GlPrimitiveTypes.toGlPrimitive(primitiveType),
                    0,
                    vertexCount,
                    count
            );
        }
    }

    /**
     * Draws with explicit instance count (instead of {@link #instanceCount}).
     *
     * <p>Useful when instance count differs from last {@link #updateInstances(ByteBuffer, int)}.</p>
     *
     * @param count Number of instances to draw (must be {@code ≤ maxInstances})
     * @throws IllegalStateException if mesh is closed or invalid
     */
    public void drawInstances(int count) {
        // Non-positive counts return before bind(). The upper bound is checked later, inside
        // bind/unbind.
        if (count <= 0) return;
        bind();
        try {
            drawBoundInstances(count);
        } finally {
            unbind();
        }
    }


    /**
     * Draws with explicit instance count and declaration already bound.
     *
     * @param count Number of instances to draw (must be {@code ≤ maxInstances})
     * @throws IllegalStateException if mesh is closed or declaration not bound
     */
    public void drawBoundInstances(int count) {
        ensureDrawBound();

        if (count <= 0) return;
        // Bounded by maxInstances only, not by the count from the last updateInstances() call.
        if (count > maxInstances) logger.throwIllegalArgument("Instance count {} exceeds max instances {}", count, maxInstances);

        if (indexed) {
            RenderDevice.getInstance().drawElementsInstanced(
                    GlPrimitiveTypes.toGlPrimitive(primitiveType),
                    indexCount,
                    GlIndexTypes.toGlIndexType(indexFormat),
                    0,
                    count
            );
        } else {
            RenderDevice.getInstance().drawArraysInstanced(
                    GlPrimitiveTypes.toGlPrimitive(primitiveType),
                    0,
                    vertexCount,
                    count
            );
        }
    }

    // ============================================
    // Accessors
    // ============================================

    @Nullable
    public RhiBuffer getIndexBuffer() { return indexBuffer; }

    @Nullable
    public IndexType getIndexFormat() { return indexFormat; }

    @NotNull
    public RhiBuffer getInstanceBuffer() { return instanceBuffer; }

    @NotNull
    public InstanceLayout getInstanceLayout() { return instanceLayout; }

    public boolean isIndexed() { return indexed; }
    public boolean isVertexBufferAbsent() { return vertexBufferAbsent; }
    public int getInstanceCount() { return instanceCount; }
    public int getMaxInstances() { return maxInstances; }
    /**
     * Reports 0 for non-indexed meshes, whatever count was passed to the constructor.
     */
    public int getIndexCount() { return indexed ? indexCount : 0; }

    @Override
    public boolean isValid() {
        // The instance buffer is always checked. The index buffer is checked only when the mesh is
        // indexed.
        boolean valid = super.isValid() && instanceBuffer.isValid();
        if (indexed && indexBuffer != null) valid = valid && indexBuffer.isValid();
        return valid;
    }

    // ============================================
    // Resource Management
    // ============================================

    @Override
    protected void releaseResources() {
        // Runs from Mesh.close() before the declaration and vertex buffer are closed. The finally
        // block closes the instance buffer even if closing the index buffer throws.
        try {
            if (ownsIndexBuffer && indexBuffer != null) indexBuffer.close();
        } finally {
            if (ownsInstanceBuffer) instanceBuffer.close();
        }
    }

    @Override
    public String toString() {
        // Calls isValid(), which queries each buffer.
        return "RhiInstancedMesh{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", indexed=" + indexed +
                ", vertexCount=" + getVertexCount() +
                (indexed ? ", indexCount=" + getIndexCount() : "") +
                ", instanceCount=" + instanceCount +
                ", maxInstances=" + maxInstances +
                ", valid=" + isValid() +
                '}';
    }
}
