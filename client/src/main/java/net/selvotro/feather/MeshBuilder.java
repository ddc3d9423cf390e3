package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.BitSet;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder for creating {@link IndexedMesh}, {@link NonIndexedMesh}
 * and {@link InstancedMesh} instances.
 *
 * <p>Meshes can be built from inline data (buffers are then created and owned by the mesh)
 * or from existing GPU buffers, optionally attached to a shared vertex declaration.</p>
 */
public class MeshBuilder {

    private static final RhiAssert LOG = RhiAssert.forName("FMeshBuilder");

    /**
     * Also the prefix of the buffers this builder creates: "_VB", "_IB" and "_InstBuf" are
     * appended, e.g. "UnnamedMesh_VB".
     */
    private String name = "UnnamedMesh";
    private PrimitiveType topology = PrimitiveType.TRIANGLES;

    // Vertex data
    private VertexLayout vertexLayout;
    private ByteBuffer vertexData;
    private GpuBuffer2 vertexBuffer;
    private int vertexCount;
    private boolean vertexStatic = true;

    // Index data
    private ByteBuffer indexData;
    private ShortBuffer shortIndexData;
    private IntBuffer intIndexData;
    private IndexType indexFormat;
    private GpuBuffer2 indexBuffer;
    private int indexCount;

    // Instance data
    private boolean instanceStatic = true;

    // Shared vertex declaration (for multi-bind meshes)
    private VertexBufferBase vertexDeclaration;
    private InstanceLayout instanceLayout;
    private int maxInstances = 0;
    private GpuBuffer2 instanceBuffer;

    /**
     * Builders start from create(). State is never reset, so each build call on the same builder
     * creates new owned buffers from the same inline data.
     */
    private MeshBuilder() {
    }

    /**
     * Creates a new MeshBuilder.
     *
     * @return a new builder instance
     */
    public static MeshBuilder create() {
        return new MeshBuilder();
    }

    // ==================== Common Configuration ====================

    /**
     * Sets the debug name for the mesh.
     *
     * @param name the mesh name
     * @return this builder
     */
    public MeshBuilder withName(@NotNull String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the primitive topology.
     *
     * @param topology the primitive type (default: TRIANGLES)
     * @return this builder
     */
    public MeshBuilder withTopology(@NotNull PrimitiveType topology) {
        this.topology = topology;
        return this;
    }

    // ==================== Vertex Configuration ====================

    /**
     * Sets the vertex layout.
     *
     * <p>Required when using {@link #withVertexData(ByteBuffer)} or
     * {@link #withVertexBuffer(GpuBuffer2, VertexLayout, int)}.</p>
     *
     * @param layout the vertex layout
     * @return this builder
     */
    public MeshBuilder withVertexLayout(VertexLayout layout) {
        // withVertexBuffer replaces this layout, so a layout set here before it is overwritten.
        this.vertexLayout = layout;
        return this;
    }

    /**
     * Sets inline vertex data.
     *
     * <p>Requires {@link #withVertexLayout(VertexLayout)} to be called.</p>
     *
     * @param data the vertex data buffer
     * @return this builder
     */
    public MeshBuilder withVertexData(@NotNull ByteBuffer data) {
        // Only an existing buffer blocks this. Calling it again replaces the earlier data.
        if (vertexBuffer != null) {
            throw new IllegalStateException("Cannot set vertexData when vertexBuffer() has already been called");
        }
        this.vertexData = data;
        return this;
    }

    /**
     * Sets an existing GPU vertex buffer.
     *
     * @param buffer      the vertex buffer
     * @param layout      the vertex layout
     * @param vertexCount number of vertices in buffer
     * @return this builder
     */
    public MeshBuilder withVertexBuffer(@NotNull GpuBuffer2 buffer, @NotNull VertexLayout layout, int vertexCount) {
        // Inline data and an existing buffer exclude each other, and an existing buffer can be set
        // only once.
        if (vertexData != null) {
            throw new IllegalStateException("Cannot set vertexBuffer when vertexData() has already been called");
        }
        if (this.vertexBuffer != null) {
            throw new IllegalStateException("vertexBuffer() has already been called");
        }
        this.vertexBuffer = buffer;
        this.vertexLayout = layout;
        this.vertexCount = vertexCount;
        return this;
    }

    /**
     * Sets whether the vertex buffer is static.
     *
     * @param isStatic true for static mesh (default)
     * @return this builder
     */
    public MeshBuilder setVertexStatic(boolean isStatic) {
        this.vertexStatic = isStatic;
        return this;
    }

    /**
     * Makes the vertex buffer dynamic.
     *
     * @return this builder
     */
    public MeshBuilder makeVertexDynamic() {
        return setVertexStatic(false);
    }

    // ==================== Index Configuration ====================

    /**
     * Sets inline index data as a byte buffer with explicit format.
     *
     * @param data   the index data buffer
     * @param format the index format (UINT16 or UINT32)
     * @return this builder
     */
    public MeshBuilder withIndexData(@NotNull ByteBuffer data, @NotNull IndexType format) {
        // Any inline index call is rejected once an existing index buffer is set. Raw and typed
        // inline calls clear each other, and indexFormat keeps the format of the last call.
        if (indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.shortIndexData = null;
        this.intIndexData = null;
        this.indexData = data;
        this.indexFormat = format;
        return this;
    }

    /**
     * Sets inline short (16-bit) index data.
     *
     * @param data the index data buffer
     * @return this builder
     */
    public MeshBuilder withShortIndexData(@NotNull ShortBuffer data) {
        if (indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.indexData = null;
        this.intIndexData = null;
        this.shortIndexData = data;
        this.indexFormat = IndexType.UINT16;
        return this;
    }

    /**
     * Sets inline integer (32-bit) index data.
     *
     * @param data the index data buffer
     * @return this builder
     */
    public MeshBuilder withIntIndexData(@NotNull IntBuffer data) {
        if (indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.indexData = null;
        this.shortIndexData = null;
        this.intIndexData = data;
        this.indexFormat = IndexType.UINT32;
        return this;
    }

    /**
     * Sets an existing GPU index buffer.
     *
     * @param buffer the index buffer
     * @param format the index format
     * @param count  number of indices in buffer
     * @return this builder
     */
    public MeshBuilder withIndexBuffer(@NotNull GpuBuffer2 buffer, @NotNull IndexType format, int count) {
        // Any of the three inline index sources blocks an existing buffer.
        if (indexData != null || shortIndexData != null || intIndexData != null) {
            throw new IllegalStateException("Cannot set indexBuffer when indexData() has already been called");
        }
        if (this.indexBuffer != null) {
            throw new IllegalStateException("indexBuffer() has already been called");
        }
        this.indexBuffer = buffer;
        this.indexFormat = format;
        this.indexCount = count;
        return this;
    }

    // ==================== Instance Configuration ====================

    /**
     * Sets whether the instance buffer is static.
     *
     * @param isStatic true for static instance buffer (default)
     * @return this builder
     */
    public MeshBuilder setInstanceStatic(boolean isStatic) {
        this.instanceStatic = isStatic;
        return this;
    }

    /**
     * Makes the instance buffer dynamic.
     *
     * @return this builder
     */
    public MeshBuilder makeInstanceDynamic() {
        return setInstanceStatic(false);
    }

    /**
     * Sets the instance layout for per-instance attributes.
     *
     * <p>Instance attribute slots must not overlap with vertex attribute slots.</p>
     *
     * @param layout the instance layout
     * @return this builder
     */
    public MeshBuilder withInstanceLayout(@NotNull InstanceLayout layout) {
        this.instanceLayout = layout;
        return this;
    }

    /**
     * Sets the maximum number of instances for the instance buffer.
     *
     * @param max maximum instance count
     * @return this builder
     */
    public MeshBuilder withMaxInstances(int max) {
        // Only this setter checks the count eagerly. withInstanceBuffer takes maxInst unchecked,
        // and validateInstanceData rejects it at build time.
        if (max <= 0) {
            throw new IllegalArgumentException("maxInstances must be positive, got: " + max);
        }
        this.maxInstances = max;
        return this;
    }

    /**
     * Sets an existing GPU instance buffer.
     *
     * <p>Allows using a pre-created instance buffer instead of creating a new one.</p>
     *
     * @param buffer  the instance buffer
     * @param layout  the instance layout
     * @param maxInst maximum number of instances the buffer can hold
     * @return this builder
     */
    public MeshBuilder withInstanceBuffer(@NotNull GpuBuffer2 buffer, @NotNull InstanceLayout layout, int maxInst) {
        if (this.instanceBuffer != null) {
            throw new IllegalStateException("instanceBuffer() has already been called");
        }
        this.instanceBuffer = buffer;
        // Replaces any layout or maximum set earlier through the separate setters.
        this.instanceLayout = layout;
        this.maxInstances = maxInst;
        return this;
    }

    // ==================== Shared Vertex Declaration (Multi-Bind) ====================

    /**
     * Sets a shared vertex declaration for multi-bind meshes.
     *
     * <p>When set, the vertex buffer is attached to binding 0 of the declaration (and, for
     * instanced meshes, the instance buffer to binding 1) together with the index buffer.</p>
     *
     * @param declaration the vertex declaration
     * @return this builder
     */
    public MeshBuilder withVertexDeclaration(@NotNull VertexBufferBase declaration) {
        // A declaration can be attached only once per builder.
        if (this.vertexDeclaration != null) {
            throw new IllegalStateException("vertexDeclaration() has already been called");
        }
        this.vertexDeclaration = declaration;
        return this;
    }

    // ==================== Build Methods ====================

    /**
     * Builds an IndexedMesh with index data.
     *
     * @return the built IndexedMesh
     * @throws IllegalStateException if required data is missing
     */
    public IndexedMesh buildMesh() {
        validateVertexData();
        validateIndexData();
        validateVertexDeclaration();

        // The mesh owns, and may close, only buffers this builder created. Buffers passed in by
        // the caller are never closed here.
        boolean ownsVb = vertexBuffer == null && vertexData != null;
        // validateIndexData has already ensured that inline index data exists when no index buffer
        // was given.
        boolean ownsIb = indexBuffer == null;

        GpuBuffer2 vb = null;
        GpuBuffer2 ib = null;
        VertexBufferBase vertexDecl = null;

        try {
            // Create vertex buffer if needed
            int vc;
            if (vertexBuffer != null) {
                vb = vertexBuffer;
                vc = vertexCount;
            } else {
                // The vertex buffer is created before the index buffer, so if index creation fails
                // the handler below closes it. Example: 96 bytes with stride 12 gives 8 vertices.
                if (vertexData == null) {
                    throw new IllegalStateException("Vertex data is required for indexed mesh");
                }
                vb = createVertexBuffer();
                vc = vertexData.remaining() / vertexLayout.getStride();
            }

            // Create index buffer if needed
            int ic;
            if (indexBuffer != null) {
                ib = indexBuffer;
                ic = indexCount;
            } else {
                ib = createIndexBuffer();
                ic = getIndexCount();
            }

            // Check if we should use multi-bind mode
            if (vertexDeclaration != null) {
                vertexDecl = vertexDeclaration;

                // Attach vertex buffer to slot 0
                vertexDecl.drawElements(0, vb, 0L);

                // Attach index buffer
                vertexDecl.drawBuffer(ib, indexFormat, 0L);

                return new IndexedMesh(name, vertexDecl, vb, vertexLayout, vc, ib, indexFormat, ic, topology,
                    false, ownsVb, ownsIb);
            }

            return IndexedMesh.create(name, vb, vertexLayout, vc, ib, indexFormat, ic, topology, ownsVb, ownsIb);

        } catch (Exception e) {
            // Clean up any resources created so far
            if (ownsVb && vb != null) {
                vb.close();
            }
            if (ownsIb && ib != null) {
                ib.close();
            }
            // This compiles without a throws clause because the try body throws only unchecked
            // exceptions. A call that throws a checked exception would change that.
            throw e;
        }
    }

    /**
     * Builds a NonIndexedMesh without index data.
     *
     * @return the built NonIndexedMesh
     * @throws IllegalStateException if the vertex configuration is inconsistent
     */
    public NonIndexedMesh buildVertexOnlyMesh() {
        validateVertexData();
        validateVertexDeclaration();

        // Same ownership rule as buildMesh. No index data is read or validated here.
        boolean ownsVb = vertexBuffer == null && vertexData != null;
        GpuBuffer2 vb = null;
        VertexBufferBase vertexDecl = null;

        try {
            int vc;
            if (vertexBuffer != null) {
                vb = vertexBuffer;
                vc = vertexCount;
            } else {
                vb = createVertexBuffer();
                vc = vertexData.remaining() / vertexLayout.getStride();
            }

            // Check if we should use multi-bind mode
            if (vertexDeclaration != null) {
                vertexDecl = vertexDeclaration;

                // Attach vertex buffer to slot 0
                vertexDecl.drawElements(0, vb, 0L);

                return new NonIndexedMesh(name, vertexDecl, vb, vertexLayout, vc, topology, false, ownsVb);
            }

            return NonIndexedMesh.create(name, vb, vertexLayout, vc, topology, ownsVb);

        } catch (Exception e) {
            if (ownsVb && vb != null) {
                vb.close();
            }
            throw e;
        }
    }

    /**
     * Builds an InstancedMesh with instance data.
     *
     * <p>This method supports multiple modes:</p>
     * <ul>
     *   <li>Instance-only: No vertex buffer data (just indices + instances)</li>
     *   <li>Vertex + Instance: Both vertex and instance buffers (via vertexLayout/vertexData)</li>
     *   <li>Multi-bind: Shared vertex declaration with vertex and instance buffers</li>
     * </ul>
     *
     * @return the built InstancedMesh
     * @throws IllegalStateException if required data is missing
     */
    public InstancedMesh buildInstancedMesh() {
        validateVertexData();
        validateInstanceData();
        if (hasIndexData()) {
            validateIndexData();
        }
        validateSlotOverlap();
        validateVertexDeclaration();

        // The instance buffer is owned whenever the caller did not supply one. It is then created
        // empty and sized from maxInstances.
        boolean ownsVb = vertexBuffer == null && vertexData != null;
        boolean ownsInstBuf = instanceBuffer == null;
        // An existing index buffer also counts as index data.
        boolean hasIndices = hasIndexData();

        // For instance-only mode (no vertex layout/data/buffer), ensure we have indices
        boolean isInstanceOnly = vertexLayout == null && vertexData == null && vertexBuffer == null;

        VertexBufferBase vertexDecl = null;
        GpuBuffer2 vb = null;
        GpuBuffer2 instBuf = null;
        GpuBuffer2 ib = null;

        try {
            int vc;

            // Vertex buffer (optional for instance-only mode)
            if (vertexBuffer != null) {
                vb = vertexBuffer;
                vc = vertexCount;
            } else if (vertexData != null && vertexLayout != null) {
                vb = createVertexBuffer();
                vc = vertexData.remaining() / vertexLayout.getStride();
            } else {
                // Instance-only mode - no vertex buffer
                vb = null;
                // Example: indices {0, 1, 2, 2, 3, 0} give a maximum of 3 and so 4 vertices.
                vc = hasIndices ? getMaxIndexValue() + 1 : 4; // Estimate vertex count from indices
            }

            // Create instance buffer if needed
            if (instanceBuffer != null) {
                instBuf = instanceBuffer;
            } else {
                instBuf = createInstanceBuffer();
            }

            // Check for multi-bind mode (shared vertex declaration)
            if (vertexDeclaration != null) {
                // After validateVertexData, vb is null only in instance-only mode.
                if (vb == null) {
                    LOG.throwIllegalState("Cannot use shared vertex declaration with instance-only meshes (no vertex buffer)");
                }
                vertexDecl = vertexDeclaration;

                // Attach vertex buffer to slot 0
                vertexDecl.drawElements(0, vb, 0L);

                // Attach instance buffer to slot 1
                vertexDecl.drawElements(1, instBuf, 0L);

                if (hasIndices) {
                    // Create index buffer if needed
                    boolean ownsIb = indexBuffer == null;
                    int ic;
                    if (indexBuffer != null) {
                        ib = indexBuffer;
                        ic = indexCount;
                    } else {
                        ib = createIndexBuffer();
                        ic = getIndexCount();
                    }

                    try {
                        vertexDecl.drawBuffer(ib, indexFormat, 0L);
                        return new InstancedMesh(name, vertexDecl, vb, vertexLayout, vc, ib, indexFormat, ic,
                            instBuf, instanceLayout, maxInstances, topology, false, ownsVb, ownsIb, ownsInstBuf);
                    } catch (Exception e) {
                        if (ownsIb && ib != null) {
                            ib.close();
                        }
                        throw e;
                    }
                }

                return new InstancedMesh(name, vertexDecl, vb, vertexLayout, vc, null, null, 0,
                    instBuf, instanceLayout, maxInstances, topology, false, ownsVb, false, ownsInstBuf);
            }

            // Reached only without a declaration. No vertex buffer or vertex count is passed in
            // this mode.
            if (isInstanceOnly) {
                // Instance-only mode with index buffer
                if (!hasIndices) {
                    throw new IllegalStateException("Instance-only meshes require index data");
                }

                boolean ownsIb = indexBuffer == null;
                int ic;
                if (indexBuffer != null) {
                    ib = indexBuffer;
                    ic = indexCount;
                } else {
                    ib = createIndexBuffer();
                    ic = getIndexCount();
                }

                try {
                    return InstancedMesh.createIndexedInstancedOwned(name, ib, indexFormat, ic,
                        instBuf, instanceLayout, maxInstances, topology, ownsIb, ownsInstBuf);
                } catch (Exception e) {
                    if (ownsIb && ib != null) {
                        ib.close();
                    }
                    throw e;
                }
            }

            // Standard vertex + instance mode
            if (!hasIndices) {
                return InstancedMesh.createInstancedOwned(name, vb, vertexLayout, vc,
                    instBuf, instanceLayout, maxInstances, topology, ownsVb, ownsInstBuf);
            }

            // Create index buffer if needed
            boolean ownsIb = indexBuffer == null;
            int ic;
            if (indexBuffer != null) {
                ib = indexBuffer;
                ic = indexCount;
            } else {
                ib = createIndexBuffer();
                ic = getIndexCount();
            }

            try {
                return InstancedMesh.createIndexedOwned(name, vb, vertexLayout, vc, ib, indexFormat, ic,
                    instBuf, instanceLayout, maxInstances, topology, ownsVb, ownsIb, ownsInstBuf);
            } catch (Exception e) {
                if (ownsIb && ib != null) {
                    ib.close();
                }
                throw e;
            }

        } catch (Exception e) {
            // Clean up any resources created so far
            if (ownsVb && vb != null) {
                vb.close();
            }
            if (ownsInstBuf && instBuf != null) {
                instBuf.close();
            }
            throw e;
        }
    }

    // ==================== Validation ====================

    private void validateVertexData() {
        // Vertex data is optional if nothing was provided
        // (allows instance-only meshes)
        if (vertexLayout == null && vertexData == null && vertexBuffer == null) {
            return; // No vertex data configured - allowed
        }

        if (vertexBuffer == null) {
            if (vertexLayout == null) {
                throw new IllegalStateException("Vertex layout is required when vertex data is provided");
            }
            if (vertexData == null) {
                throw new IllegalStateException("Vertex data is required when vertex layout is provided");
            }
            // Validate vertex data size is a multiple of stride
            int stride = vertexLayout.getStride();
            // Checked before the modulo below, which divides by the stride.
            if (stride <= 0) {
                LOG.throwIllegalState("Vertex layout stride must be positive, got: {}", stride);
            }
            int dataSize = vertexData.remaining();
            // Example: 100 bytes with stride 12 leaves 4 bytes over and is rejected. 96 bytes
            // passes.
            if (dataSize % stride != 0) {
                LOG.throwIllegalState("Vertex data size {} is not a multiple of stride {}. Data may be truncated or corrupted.", Integer.valueOf(dataSize), Integer.valueOf(stride));
            }
        } else {
            if (vertexLayout == null) {
                throw new IllegalStateException("Vertex layout is required when using existing buffer");
            }
            int stride = vertexLayout.getStride();
            if (stride <= 0) {
                LOG.throwIllegalState("Vertex layout stride must be positive, got: {}", stride);
            }
            if (vertexCount <= 0) {
                LOG.throwIllegalState("Vertex count must be positive when using existing buffer");
            }

            // Validate buffer size matches vertex count and stride
            long expectedSize = (long) vertexCount * stride;
            if (expectedSize > vertexBuffer.getSize()) {
                LOG.throwIllegalState("Vertex buffer too small: need {} bytes for {} vertices (stride {}), but buffer is {} bytes",
                    expectedSize, vertexCount, stride, vertexBuffer.getSize());
            }
        }
    }

    private void validateIndexData() {
        if (indexBuffer == null) {
            if (!hasIndexData()) {
                throw new IllegalStateException("Index data is required for indexed mesh");
            }
            // Validate index data size is a multiple of index element size
            if (indexData != null && indexFormat != null) {
                int elementSize = indexFormat.getByteSize();
                int dataSize = indexData.remaining();
                // Example: 10 bytes of UINT32 data leaves 2 bytes over and is rejected.
                if (elementSize > 0 && dataSize % elementSize != 0) {
                    LOG.throwIllegalState("Index data size {} is not a multiple of index element size {}. Data may be truncated or corrupted.", Integer.valueOf(dataSize), Integer.valueOf(elementSize));
                }
            }
        } else {
            if (indexFormat == null) {
                throw new IllegalStateException("Index format is required when using existing buffer");
            }
            if (indexCount <= 0) {
                LOG.throwIllegalState("Index count must be positive when using existing buffer");
            }

            // Validate index buffer size matches index count and format
            long expectedSize = (long) indexCount * indexFormat.getByteSize();
            if (expectedSize > indexBuffer.getSize()) {
                LOG.throwIllegalState("Index buffer too small: need {} bytes for {} indices (element size {}), but buffer is {} bytes",
                    expectedSize, indexCount, indexFormat.getByteSize(), indexBuffer.getSize());
            }
        }
    }

    private void validateInstanceData() {
        // Without an existing buffer, the layout stride and maxInstances decide the size of the
        // buffer that createInstanceBuffer allocates.
        if (instanceBuffer == null) {
            if (instanceLayout == null) {
                throw new IllegalStateException("Instance layout is required for instanced mesh");
            }
            // Validate instance layout stride is positive
            int stride = instanceLayout.getStride();
            if (stride <= 0) {
                LOG.throwIllegalState("Instance layout stride must be positive, got: {}", stride);
            }
            if (maxInstances <= 0) {
                throw new IllegalStateException("maxInstances must be positive");
            }
        } else {
            if (instanceLayout == null) {
                throw new IllegalStateException("Instance layout is required when using existing buffer");
            }
            int stride = instanceLayout.getStride();
            if (stride <= 0) {
                LOG.throwIllegalState("Instance layout stride must be positive, got: {}", stride);
            }
            if (maxInstances <= 0) {
                LOG.throwIllegalState("maxInstances must be positive when using existing buffer");
            }

            // Validate buffer size matches max instances and stride
            long expectedSize = (long) maxInstances * stride;
            if (expectedSize > instanceBuffer.getSize()) {
                LOG.throwIllegalState("Instance buffer too small: need {} bytes for {} instances (stride {}), but buffer is {} bytes",
                    expectedSize, maxInstances, stride, instanceBuffer.getSize());
            }
        }
    }

    /**
     * Validates that instance attributes don't overlap with vertex attributes.
     *
     * <p>Builds a BitSet of used vertex attribute slots, then iterates over
     * instance layout elements to detect any conflicts.</p>
     */
    private void validateSlotOverlap() {
        VertexLayout vertexLayout = this.vertexLayout;
        InstanceLayout instanceLayout = this.instanceLayout;

        // Overlap can only happen when both layouts are present. In instance-only mode there are
        // no vertex slots to collide with.
        if (vertexLayout == null || instanceLayout == null) {
            return;
        }

        // Build BitSet of used vertex attribute slots
        BitSet usedSlots = new BitSet(16);
        for (VertexElement element : vertexLayout.getElements()) {
            int startSlot = element.getAttribIndex();
            int slotCount = element.getAttributeSlotCount();
            // An element spanning several slots marks each one. Example: index 0 with 3 slots
            // marks 0 to 2, so an instance element at index 2 conflicts.
            for (int i = 0; i < slotCount; i++) {
                usedSlots.set(startSlot + i);
            }
        }

        // Check instance elements for overlap
        for (VertexElement element : instanceLayout.getElements()) {
            int startSlot = element.getAttribIndex();
            int slotCount = element.getAttributeSlotCount();
            for (int i = 0; i < slotCount; i++) {
                int slot = startSlot + i;
                if (usedSlots.get(slot)) {
                    LOG.throwIllegalState(
                        "Instance attribute '{}' at slot {} overlaps with vertex attributes. " +
                            "Instance layout should start after vertex attributes.",
                        element.getName(), Integer.valueOf(slot));
                }
            }
        }
    }

    private void validateVertexDeclaration() {
        if (vertexDeclaration == null) {
            return;
        }

        // A declaration that reports itself invalid cannot take new bindings, so it is rejected
        // before any buffer is created.
        if (!vertexDeclaration.isValid()) {
            LOG.throwIllegalState("Cannot use closed vertex declaration: {}",
                vertexDeclaration.getName());
        }
    }

    private boolean hasIndexData() {
        return indexBuffer != null || this.indexData != null ||
            shortIndexData != null || intIndexData != null;
    }

    /**
     * Checked in the order short, int, raw bytes. remaining() counts from the current position, so
     * a buffer already read from yields fewer indices. Example: 12 raw bytes in UINT16 give 6.
     */
    private int getIndexCount() {
        if (shortIndexData != null) {
            return shortIndexData.remaining();
        }
        if (intIndexData != null) {
            return intIndexData.remaining();
        }
        if (indexData != null && indexFormat != null) {
            return indexData.remaining() / indexFormat.getByteSize();
        }
        return 0;
    }

    /**
     * Only typed short and int buffers are scanned. For raw byte data or an existing index buffer
     * this returns 0.
     */
    private int getMaxIndexValue() {
        int max = 0;
        if (shortIndexData != null) {
            // get() returns a signed short, mask to unsigned for comparison
            ShortBuffer dup = shortIndexData.duplicate();
            while (dup.hasRemaining()) {
                // Example: a stored 0xFFFF reads as -1 and is masked to 65535.
                max = Math.max(max, dup.get() & 0xFFFF);
            }
        } else if (intIndexData != null) {
            IntBuffer dup = intIndexData.duplicate();
            while (dup.hasRemaining()) {
                max = Math.max(max, dup.get());
            }
        }
        return max;
    }

    // ==================== Buffer Creation ====================

    private GpuBuffer2 createVertexBuffer() {
        // Only the bytes from position to limit are uploaded.
        long size = vertexData.remaining();
        BufferDesc data = BufferDesc.createVertexBuffer(size).build();
        return GpuBuffer2.createWithData(name + "_VB", data, vertexData);
    }

    private GpuBuffer2 createIndexBuffer() {
        ByteBuffer indexBytes = getIndexBytes();
        long size = indexBytes.remaining();
        BufferDesc data = BufferDesc.createIndexBuffer(size).build();
        return GpuBuffer2.createWithData(name + "_IB", data, indexBytes);
    }

    private ByteBuffer getIndexBytes() {
        // Raw data is used as given, with no copy, and takes precedence over the typed buffers.
        if (this.indexData != null) {
            return this.indexData;
        }

        // Convert typed buffer to byte buffer
        if (shortIndexData != null) {
            long byteSize = (long) shortIndexData.remaining() * 2;
            // allocateDirect takes an int. Example: 2^30 shorts need 2^31 bytes, one past
            // Integer.MAX_VALUE.
            if (byteSize > Integer.MAX_VALUE) {
                LOG.throwIllegalState("Index buffer size too large: {} bytes exceeds maximum of {}", Long.valueOf(byteSize), Integer.valueOf(Integer.MAX_VALUE));
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect((int) byteSize);
            // Uses native byte order so each index keeps its value when the GPU reads the
            // bytes.
            buffer.order(ByteOrder.nativeOrder());
            buffer.asShortBuffer().put(shortIndexData.duplicate());
            // The view's put leaves this buffer at position 0, so remaining() equals byteSize,
            // which createIndexBuffer uses as the buffer size.
            buffer.rewind();
            return buffer;
        }

        if (intIndexData != null) {
            long byteSize = (long) intIndexData.remaining() * 4;
            if (byteSize > Integer.MAX_VALUE) {
                LOG.throwIllegalState("Index buffer size too large: {} bytes exceeds maximum of {}", Long.valueOf(byteSize), Integer.valueOf(Integer.MAX_VALUE));
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect((int) byteSize);
            buffer.order(ByteOrder.nativeOrder());
            buffer.asIntBuffer().put(intIndexData.duplicate());
            buffer.rewind();
            return buffer;
        }

        throw new IllegalStateException("No index data available");
    }

    private GpuBuffer2 createInstanceBuffer() {
        // Calculate size as long to avoid int overflow
        long size = (long) maxInstances * instanceLayout.getStride();
        BufferDesc data = BufferDesc.createVertexBuffer(size).build();
        return GpuBuffer2.createWithData(name + "_InstBuf", data, null); // Allocate empty buffer
    }
}
