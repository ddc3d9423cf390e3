/*
 * Collects mesh inputs through chained setters, then one of three build methods checks them,
 * uploads any raw CPU data into new RhiBuffers, and wraps the result in an IndexedMesh,
 * NonIndexedMesh or InstancedMesh. Each stream (vertex, index, instance) comes either as raw data
 * the builder uploads or as an existing buffer the caller keeps; the own* flags passed to the mesh
 * mark only buffers created here, so the mesh closes those and leaves supplied ones alone. If a
 * step fails after buffers were created, the build method closes the ones it made and rethrows.
 * Setters enforce part of the order: raw vertex or index data and an existing buffer for the same
 * stream cannot both be set.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.BitSet;

import org.jetbrains.annotations.NotNull;

/**
 * Fields only accumulate; the build methods read them without resetting anything.
 */
public class MeshBuilder {

    /**
     * Named helper used for the formatted failures below; the "RhiMeshBuilder" tag names this
     * class in those messages.
     */
    private static final NamedPreconditions log = Assertions.assertThat("RhiMeshBuilder");

    /**
     * Also prefixes created buffer names, e.g. the default gives "UnnamedMesh_VB" and
     * "UnnamedMesh_IB".
     */
    private String name = "UnnamedMesh";
    private PrimitiveType primitiveType = PrimitiveType.TRIANGLES;

    // Vertex data
    private VertexLayout vertexLayout;
    /**
     * Read at build time, so its remaining bytes (position to limit) decide the vertex count: 96
     * bytes with a stride of 24 give 4 vertices.
     */
    private ByteBuffer vertexData;
    /**
     * Mutually exclusive with vertexData; a mesh built from it gets ownsVb false.
     */
    private RhiBuffer vertexBuffer;  // Alternative: use existing buffer
    /**
     * Used only with vertexBuffer; for raw vertexData the count is derived from remaining bytes
     * and stride.
     */
    private int vertexCount;
    /**
     * true selects RhiBufferDesc.gpuVertex for the created vertex buffer, false selects cpuVertex;
     * ignored when an existing buffer is supplied.
     */
    private boolean vertexDynamic = true;

    // Index data
    private ByteBuffer indexData;
    /**
     * At most one of indexData, indexShorts and indexInts is non-null, because each index setter
     * clears the other two.
     */
    private ShortBuffer indexShorts;
    private IntBuffer indexInts;
    /**
     * Set by every index setter: the caller's value for raw bytes or an existing buffer, UINT16
     * for shorts, UINT32 for ints.
     */
    private IndexType indexFormat;
    private RhiBuffer indexBuffer;  // Alternative: use existing buffer
    /**
     * Used only with indexBuffer; otherwise computeIndexCount derives the count from the CPU data.
     */
    private int indexCount;
    private boolean indexDynamic = true;

    // Instance data
    private InstanceLayout instanceLayout;
    /**
     * Zero means unset; validateInstanceInput rejects any value <= 0, and the value sizes a
     * created instance buffer.
     */
    private int maxInstances = 0;
    /**
     * When null, buildInstanced creates an empty instance buffer sized from maxInstances and the
     * instance layout stride.
     */
    private RhiBuffer instanceBuffer;  // Alternative: use existing buffer

    // External vertex array
    private RhiVertexArray vertexDeclaration;

    /**
     * Instances come only from create().
     */
    private MeshBuilder() {}

    public static MeshBuilder create() {
        return new MeshBuilder();
    }

    public MeshBuilder id(@NotNull String name) {
        this.name = name;
        return this;
    }

    public MeshBuilder setPrimitiveType(@NotNull PrimitiveType primitiveType) {
        this.primitiveType = primitiveType;
        return this;
    }

    /**
     * Null is accepted; leaving layout, vertexData and vertexBuffer all null is what
     * buildInstanced treats as instance-only mode.
     */
    public MeshBuilder setVertexLayout(VertexLayout vertexLayout) {
        this.vertexLayout = vertexLayout;
        return this;
    }

    /**
     * May be called again to replace earlier data; only a previous setVertexBuffer blocks it. The
     * buffer is kept by reference, so moving its position before building changes the derived
     * vertex count.
     */
    public MeshBuilder setVertexData(@NotNull ByteBuffer vertexData) {
        if (this.vertexBuffer != null) {
            throw new IllegalStateException("Cannot set vertexData when vertexBuffer() has already been called");
        }
        this.vertexData = vertexData;
        return this;
    }

    /**
     * Overwrites any layout from setVertexLayout; vertexCount is checked at build time against the
     * buffer size, not here.
     */
    public MeshBuilder setVertexBuffer(@NotNull RhiBuffer vertexBuffer, @NotNull VertexLayout layout, int vertexCount) {
        if (this.vertexData != null) {
            throw new IllegalStateException("Cannot set vertexBuffer when vertexData() has already been called");
        }
        if (this.vertexBuffer != null) {
            throw new IllegalStateException("vertexBuffer() has already been called");
        }
        this.vertexBuffer = vertexBuffer;
        this.vertexLayout = layout;
        this.vertexCount = vertexCount;
        return this;
    }

    /**
     * Has no effect on a buffer supplied through setVertexBuffer.
     */
    public MeshBuilder setVertexDynamic(boolean dynamic) {
        this.vertexDynamic = dynamic;
        return this;
    }

    public MeshBuilder setVertexStatic() {
        return setVertexDynamic(false);
    }

    /**
     * format is needed later to turn the byte count into an index count, e.g. 12 bytes of UINT16
     * give 6 indices.
     */
    public MeshBuilder setIndexData(@NotNull ByteBuffer indexData, @NotNull IndexType format) {
        if (this.indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.indexData = indexData;
        this.indexShorts = null;
        this.indexInts = null;
        this.indexFormat = format;
        return this;
    }

    /**
     * Element type fixes the format to UINT16 and the count to the remaining shorts.
     */
    public MeshBuilder setIndexShorts(@NotNull ShortBuffer indices) {
        if (this.indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.indexShorts = indices;
        this.indexData = null;
        this.indexInts = null;
        this.indexFormat = IndexType.UINT16;
        return this;
    }

    /**
     * Element type fixes the format to UINT32 and the count to the remaining ints.
     */
    public MeshBuilder setIndexInts(@NotNull IntBuffer indices) {
        if (this.indexBuffer != null) {
            throw new IllegalStateException("Cannot set indexData when indexBuffer() has already been called");
        }
        this.indexInts = indices;
        this.indexData = null;
        this.indexShorts = null;
        this.indexFormat = IndexType.UINT32;
        return this;
    }

    /**
     * Rejected if any CPU index form was set before, and only one existing index buffer may be
     * given.
     */
    public MeshBuilder setIndexBuffer(@NotNull RhiBuffer indexBuffer, @NotNull IndexType format, int indexCount) {
        if (this.indexData != null || this.indexShorts != null || this.indexInts != null) {
            throw new IllegalStateException(
                    "Cannot set indexBuffer when indexData() has already been called");
        }
        if (this.indexBuffer != null) {
            throw new IllegalStateException("indexBuffer() has already been called");
        }
        this.indexBuffer = indexBuffer;
        this.indexFormat = format;
        this.indexCount = indexCount;
        return this;
    }

    public MeshBuilder setIndexDynamic(boolean dynamic) {
        this.indexDynamic = dynamic;
        return this;
    }

    public MeshBuilder setIndexStatic() {
        return setIndexDynamic(false);
    }

    public MeshBuilder setInstanceLayout(@NotNull InstanceLayout layout) {
        this.instanceLayout = layout;
        return this;
    }

    /**
     * Rejects non-positive values immediately, while setInstanceBuffer leaves that check to
     * validateInstanceInput.
     */
    public MeshBuilder setMaxInstances(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException("maxInstances must be positive, got: " + max);
        }
        this.maxInstances = max;
        return this;
    }

    /**
     * Overwrites any layout and maxInstances set earlier; they are checked against the buffer size
     * at build time.
     */
    public MeshBuilder setInstanceBuffer(@NotNull RhiBuffer instanceBuffer, @NotNull InstanceLayout layout, int maxInstances) {
        if (this.instanceBuffer != null) {
            throw new IllegalStateException("instanceBuffer() has already been called");
        }
        this.instanceBuffer = instanceBuffer;
        this.instanceLayout = layout;
        this.maxInstances = maxInstances;
        return this;
    }

    /**
     * Only one declaration may be set; whether it is closed is checked at build time by
     * validateVertexDeclaration.
     */
    public MeshBuilder setVertexDeclaration(@NotNull RhiVertexArray vertexDeclaration) {
        if (this.vertexDeclaration != null) {
            throw new IllegalStateException("vertexDeclaration() has already been called");
        }
        this.vertexDeclaration = vertexDeclaration;
        return this;
    }


    /**
     * Validates vertex, index and declaration input before creating anything, so most input errors
     * fail before any GPU buffer exists.
     */
    public IndexedMesh buildIndexed() {
        validateVertexInput();
        validateIndexInput();
        validateVertexDeclaration();

        boolean ownsDecl = this.vertexDeclaration == null;
        boolean ownsVb = this.vertexBuffer == null;
        boolean ownsIb = this.indexBuffer == null;

        RhiBuffer vb = null;
        RhiBuffer ib = null;
        int vCount;
        int iCount;

        try {
            // A supplied buffer uses the caller's count; created buffers derive it from the data
            // size, which validateVertexInput has already checked is a multiple of the stride.
            if (this.vertexBuffer != null) {
                vb = this.vertexBuffer;
                vCount = this.vertexCount;
            } else {
                vb = createVertexBuffer();
                vCount = this.vertexData.remaining() / this.vertexLayout.getStride();
            }

            if (this.indexBuffer != null) {
                ib = this.indexBuffer;
                iCount = this.indexCount;
            } else {
                ib = createIndexBuffer();
                iCount = computeIndexCount();
            }

            // With a shared declaration the buffers are bound to it here (vertex at binding 0) and
            // the mesh is told it does not own the array.
            if (this.vertexDeclaration != null) {
                RhiVertexArray vao = this.vertexDeclaration;

                vao.bindVertexBuffer(0, vb, 0);
                vao.bindIndexBuffer(ib, this.indexFormat, 0);

                return new IndexedMesh(this.name, vao, vb, this.vertexLayout,vCount, ib, this.indexFormat, iCount, this.primitiveType,false, ownsVb, ownsIb);
            } else {
                // Without a shared declaration the mesh factory builds its own vertex array.
                return IndexedMesh.createWithFlags(this.name, vb, this.vertexLayout, vCount, ib, this.indexFormat, iCount, this.primitiveType, ownsVb, ownsIb);
            }
        } catch (Exception e) {
            if (ownsVb && vb != null) {
                vb.close();
            }
            if (ownsIb && ib != null) {
                ib.close();
            }
            throw e;
        }
    }

    /**
     * Same flow as buildIndexed minus the index stream; the vertex buffer goes to binding 0.
     */
    public NonIndexedMesh buildNonIndexed() {
        validateVertexInput();
        validateVertexDeclaration();

        boolean ownsVb = this.vertexBuffer == null;

        RhiBuffer vb = null;
        int vCount;

        try {
            if (this.vertexBuffer != null) {
                vb = this.vertexBuffer;
                vCount = this.vertexCount;
            } else {
                vb = createVertexBuffer();
                vCount = this.vertexData.remaining() / this.vertexLayout.getStride();
            }

            if (this.vertexDeclaration != null) {
                RhiVertexArray vao = this.vertexDeclaration;
                vao.bindVertexBuffer(0, vb, 0);
                return new NonIndexedMesh(this.name, vao, vb, this.vertexLayout, vCount, this.primitiveType, false, ownsVb);
            } else {
                return NonIndexedMesh.createWithBufferOwnership(this.name, vb, this.vertexLayout, vCount, this.primitiveType, ownsVb);
            }
        } catch (Exception e) {
            if (ownsVb && vb != null) {
                vb.close();
            }
            throw e;
        }
    }

    /**
     * Chooses among four paths: a shared declaration, instance-only (indices plus instance data,
     * no vertex buffer), vertex plus instance without indices, and vertex plus index plus
     * instance. Indices are validated only when some index input exists.
     */
    public InstancedMesh buildInstanced() {
        validateVertexInput();
        validateInstanceInput();
        if (hasIndexData()) {
            validateIndexInput();
        }
        validateInstanceOverlap();
        validateVertexDeclaration();

        // Also requires vertexData, because instance-only mode creates no vertex buffer to own.
        boolean ownsVb = this.vertexBuffer == null && this.vertexData != null;
        boolean ownsInstBuf = this.instanceBuffer == null;
        boolean hasIndices = hasIndexData();

        // Check if we're in instance-only mode (no vertex data at all)
        boolean instanceOnly = this.vertexLayout == null && this.vertexData == null && this.vertexBuffer == null;

        RhiBuffer vb = null;
        RhiBuffer ib = null;
        RhiBuffer instBuf = null;
        int vCount;
        int iCount;

        try {
            if (this.vertexBuffer != null) {
                vb = this.vertexBuffer;
                vCount = this.vertexCount;
            } else if (this.vertexData != null && this.vertexLayout != null) {
                vb = createVertexBuffer();
                vCount = this.vertexData.remaining() / this.vertexLayout.getStride();
            } else {
                // No vertex buffer: with short or int indices the count is the largest index plus
                // one, e.g. indices {0,1,2,2,3,0} give 4; otherwise 4 is used.
                vb = null;
                if (hasIndices) {
                    vCount = maxIndexValue() + 1;
                } else {
                    vCount = 4;
                }
            }

            // A created instance buffer is always a CPU vertex buffer with no initial contents,
            // e.g. 100 instances with a 64-byte stride give 6400 bytes.
            if (this.instanceBuffer != null) {
                instBuf = this.instanceBuffer;
            } else {
                instBuf = createInstanceBuffer();
            }

            // Vertex data goes to binding 0 and instance data to binding 1 of the shared
            // declaration.
            if (this.vertexDeclaration != null) {
                if (vb == null) {
                    log.throwIllegalState("Cannot use shared vertex declaration with instance-only meshes (no vertex buffer)");
                }

                RhiVertexArray vao = this.vertexDeclaration;

                vao.bindVertexBuffer(0, vb, 0);
                vao.bindVertexBuffer(1, instBuf, 0);

                if (hasIndices) {
                    // The index buffer is created only inside the branch that needs it, so the
                    // outer catch does not track it; each such branch has its own try that closes
                    // it.
                    ib = this.indexBuffer != null ? this.indexBuffer : createIndexBuffer();
                    iCount = this.indexBuffer != null ? this.indexCount : computeIndexCount();
                    boolean ownsIb = this.indexBuffer == null;

                    // If this inner block fails it closes the index buffer and rethrows, and the
                    // outer catch then closes the vertex and instance buffers.
                    try {
                        vao.bindIndexBuffer(ib, this.indexFormat, 0);
                        return new InstancedMesh(this.name, vao, vb, this.vertexLayout, vCount, ib, this.indexFormat, iCount, instBuf, this.instanceLayout, this.maxInstances, this.primitiveType, false, ownsVb, ownsIb, ownsInstBuf);
                    } catch (Exception e) {
                        if (ownsIb && ib != null) {
                            ib.close();
                        }
                        throw e;
                    }
                }

                // Non-indexed path passes a null index buffer and format with count 0.
                return new InstancedMesh(this.name, vao, vb, this.vertexLayout, vCount, null, null, 0, instBuf, this.instanceLayout, this.maxInstances, this.primitiveType, false, ownsVb, false, ownsInstBuf);
            } else if (instanceOnly) {
                // With no vertex buffer, indices are the only way to define the drawn primitives,
                // so this mode requires them.
                if (!hasIndices) {
                    throw new IllegalStateException("Instance-only meshes require index data");
                }

                ib = this.indexBuffer != null ? this.indexBuffer : createIndexBuffer();
                iCount = this.indexBuffer != null ? this.indexCount : computeIndexCount();
                boolean ownsIb = this.indexBuffer == null;

                try {
                    return InstancedMesh.createIndexOnlyWithFlags(this.name, ib, this.indexFormat, iCount, instBuf, this.instanceLayout, this.maxInstances, this.primitiveType, ownsIb, ownsInstBuf);
                } catch (Exception e) {
                    if (ownsIb && ib != null) {
                        ib.close();
                    }
                    throw e;
                }
            } else if (!hasIndices) {
                return InstancedMesh.createWithFlags(this.name, vb, this.vertexLayout, vCount, instBuf, this.instanceLayout, this.maxInstances, this.primitiveType, ownsVb, ownsInstBuf);
            } else {
                ib = this.indexBuffer != null ? this.indexBuffer : createIndexBuffer();
                iCount = this.indexBuffer != null ? this.indexCount : computeIndexCount();
                boolean ownsIb = this.indexBuffer == null;

                try {
                    return InstancedMesh.createIndexedWithFlags(this.name, vb, this.vertexLayout, vCount, ib, this.indexFormat, iCount, instBuf, this.instanceLayout, this.maxInstances, this.primitiveType, ownsVb, ownsIb, ownsInstBuf);
                } catch (Exception e) {
                    if (ownsIb && ib != null) {
                        ib.close();
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            if (ownsVb && vb != null) {
                vb.close();
            }
            if (ownsInstBuf && instBuf != null) {
                instBuf.close();
            }
            throw e;
        }
    }

    /**
     * Instance-only mode (no layout, data or buffer) skips all checks; otherwise raw data needs a
     * layout and a stride that divides the data size, and an existing buffer needs a layout, a
     * positive count and enough bytes.
     */
    private void validateVertexInput() {
        // Check if we're in instance-only mode (no vertex data at all)
        if (this.vertexLayout == null && this.vertexData == null && this.vertexBuffer == null) {
            return;
        }

        if (this.vertexBuffer == null) {
            if (this.vertexLayout == null) {
                throw new IllegalStateException("Vertex layout is required when vertex data is provided");
            }
            if (this.vertexData == null) {
                throw new IllegalStateException("Vertex data is required when vertex layout is provided");
            }

            // Validate vertex stride
            int stride = this.vertexLayout.getStride();
            if (stride <= 0) {
                log.throwIllegalStateWith("Vertex layout stride must be positive, got: {}", stride);
            }

            // Validate vertex size is divisible by stride
            int dataSize = this.vertexData.remaining();
            // For example 100 bytes with a stride of 24 leave a remainder of 4 and are rejected.
            if (dataSize % stride != 0) {
                log.throwIllegalStateWithBoth(
                        "Vertex data size {} is not a multiple of stride {}. Data may be truncated or corrupted.",
                        dataSize, stride);
            }
        } else {
            if (this.vertexLayout == null) {
                throw new IllegalStateException("Vertex layout is required when using existing buffer");
            }

            // Validate stride
            int stride = this.vertexLayout.getStride();
            if (stride <= 0) {
                log.throwIllegalStateWith("Vertex layout stride must be positive, got: {}", stride);
            }

            // Validate vertex count against buffer capacity
            if (this.vertexCount <= 0) {
                log.throwIllegalState("Vertex count must be positive when using existing buffer");
            }

            // Multiplied as long so a large count times stride cannot wrap; 1000 vertices of 32
            // bytes need 32000 bytes.
            long requiredSize = (long) this.vertexCount * stride;
            if (requiredSize > this.vertexBuffer.getSize()) {
                log.throwIllegalStateWithAll(
                        "Vertex buffer too small: need {} bytes for {} vertices (stride {}), but buffer is {} bytes",
                        requiredSize, this.vertexCount, stride, this.vertexBuffer.getSize());
            }
        }
    }

    /**
     * For CPU data only raw bytes can be misaligned, since shorts and ints are whole elements; an
     * existing buffer is checked for format, a positive count and size.
     */
    private void validateIndexInput() {
        if (this.indexBuffer == null) {
            if (!hasIndexData()) {
                throw new IllegalStateException("Index data is required for indexed mesh");
            }

            // Validate index data alignment for the specific format
            if (this.indexData != null && this.indexFormat != null) {
                int indexElementSize = this.indexFormat.getByteSize();
                int dataSize = this.indexData.remaining();
                // The positive-size guard avoids a division by zero; e.g. 7 bytes of UINT16 fail.
                if (indexElementSize > 0 && (dataSize % indexElementSize) != 0) {
                    log.throwIllegalStateWithBoth(
                            "Index data size {} is not a multiple of index element size {}. Data may be truncated or corrupted.",
                            dataSize, indexElementSize);
                }
            }
        } else {
            // External index buffer - validate capacity
            if (this.indexFormat == null) {
                throw new IllegalStateException("Index format is required when using existing buffer");
            }

            if (this.indexCount <= 0) {
                log.throwIllegalState("Index count must be positive when using existing buffer");
            }

            long requiredSize = (long) this.indexCount * this.indexFormat.getByteSize();
            if (requiredSize > this.indexBuffer.getSize()) {
                log.throwIllegalStateWithAll(
                        "Index buffer too small: need {} bytes for {} indices (element size {}), but buffer is {} bytes",
                        requiredSize, this.indexCount, this.indexFormat.getByteSize(), this.indexBuffer.getSize());
            }
        }
    }


    /**
     * Both branches require a layout with a positive stride and positive maxInstances; only a
     * supplied buffer is also checked for capacity.
     */
    private void validateInstanceInput() {
        if (this.instanceBuffer == null) {
            if (this.instanceLayout == null) {
                throw new IllegalStateException("Instance layout is required for instanced mesh");
            }

            // Validate instance stride
            int instStride = this.instanceLayout.getStride();
            if (instStride <= 0) {
                log.throwIllegalStateWith("Instance layout stride must be positive, got: {}", instStride);
            }

            if (this.maxInstances <= 0) {
                throw new IllegalStateException("maxInstances must be positive");
            }
        } else {
            if (this.instanceLayout == null) {
                throw new IllegalStateException("Instance layout is required when using existing buffer");
            }

            // Validate instance stride
            int instStride = this.instanceLayout.getStride();
            if (instStride <= 0) {
                log.throwIllegalStateWith("Instance layout stride must be positive, got: {}", instStride);
            }

            if (this.maxInstances <= 0) {
                log.throwIllegalState("maxInstances must be positive when using existing buffer");
            }

            // Validate buffer capacity
            long requiredSize = (long) this.maxInstances * instStride;
            if (requiredSize > this.instanceBuffer.getSize()) {
                log.throwIllegalStateWithAll(
                        "Instance buffer too small: need {} bytes for {} instances (stride {}), but buffer is {} bytes",
                        requiredSize, this.maxInstances, instStride, this.instanceBuffer.getSize());
            }
        }
    }

    /**
     * Validates that instance layout slots don't overlap with vertex layout slots.
     */
    private void validateInstanceOverlap() {
        // Elements can span several attribute slots: an element at slot 3 with a slot count of 4
        // occupies 3 through 6. With vertex attributes in 0 to 2 that fits, while an instance
        // element starting at 2 collides.
        VertexLayout vertexLayout = this.vertexLayout;
        InstanceLayout instanceLayout = this.instanceLayout;

        if (vertexLayout == null || instanceLayout == null) {
            return; // No vertex or instance layout to check
        }

        // Collect all slots used by vertex layout
        BitSet vertexSlots = new BitSet(16);
        for (VertexElement vElement : vertexLayout.getElements()) {
            int startSlot = vElement.getAttribIndex();
            int slotCount = vElement.getAttributeSlotCount();
            for (int i = 0; i < slotCount; i++) {
                vertexSlots.set(startSlot + i);
            }
        }

        // Check instance layout slots for conflicts
        for (VertexElement element : instanceLayout.getElements()) {
            int startSlot = element.getAttribIndex();
            int slotCount = element.getAttributeSlotCount();
            for (int i = 0; i < slotCount; i++) {
                int slot = startSlot + i;
                if (vertexSlots.get(slot)) {
                    log.throwIllegalStateWithBoth(
                            "Instance attribute '{}' at slot {} overlaps with vertex attributes. "
                                    + "Instance layout should start after vertex attributes.",
                            element.getName(), slot);
                }
            }
        }
    }

    /**
     * Nothing to check without a shared declaration; otherwise a closed one is refused before
     * anything is bound to it.
     */
    private void validateVertexDeclaration() {
        if (this.vertexDeclaration == null) {
            return;
        }

        // Check if the vertex declaration has been closed
        if (!this.vertexDeclaration.isValid()) {
            log.throwIllegalStateWith("Cannot use closed vertex declaration: {}", this.vertexDeclaration.getName());
        }
    }

    /**
     * Counts an existing index buffer as index data too, so buildInstanced picks an indexed path
     * for either form.
     */
    private boolean hasIndexData() {
        return this.indexBuffer != null || this.indexData != null || this.indexShorts != null || this.indexInts != null;
    }

    /**
     * Returns 0 when no CPU index form is present; callers use it only when creating an index
     * buffer from CPU data.
     */
    private int computeIndexCount() {
        if (this.indexShorts != null) {
            return this.indexShorts.remaining();
        }
        if (this.indexInts != null) {
            return this.indexInts.remaining();
        }
        if (this.indexData != null && this.indexFormat != null) {
            return this.indexData.remaining() / this.indexFormat.getByteSize();
        }
        return 0;
    }

    /**
     * Scans duplicates so the caller's buffer positions stay unchanged. Shorts are masked to read
     * unsigned, so 0xFFFF counts as 65535 rather than -1; raw indexData is not scanned and yields
     * 0.
     */
    private int maxIndexValue() {
        int max = 0;
        if (this.indexShorts != null) {
            ShortBuffer srcBuffer = this.indexShorts.duplicate();
            while (srcBuffer.hasRemaining()) {
                max = Math.max(max, srcBuffer.get() & 0xFFFF);
            }
        } else if (this.indexInts != null) {
            IntBuffer srcBuffer = this.indexInts.duplicate();
            while (srcBuffer.hasRemaining()) {
                max = Math.max(max, srcBuffer.get());
            }
        }
        return max;
    }

    /**
     * Size is the remaining byte count of vertexData, which also supplies the initial contents.
     */
    private RhiBuffer createVertexBuffer() {
        long size = this.vertexData.remaining();

        RhiBufferDesc desc;
        if (this.vertexDynamic) {
            desc = RhiBufferDesc.gpuVertex(size).build();

        } else {
            desc = RhiBufferDesc.cpuVertex(size).build();
        }

        return RhiBuffer.create(this.name + "_VB", desc, this.vertexData);
    }

    /**
     * All three CPU index forms are first turned into one ByteBuffer, whose remaining bytes give
     * the buffer size.
     */
    private RhiBuffer createIndexBuffer() {
        ByteBuffer data = toIndexByteBuffer();
        long size = data.remaining();

        RhiBufferDesc desc;
        if (this.indexDynamic) {
            desc = RhiBufferDesc.gpuIndex(size).build();

        } else {
            desc = RhiBufferDesc.cpuIndex(size).build();
        }

        return RhiBuffer.create(this.name + "_IB", desc, data);
    }

    /**
     * Raw bytes are returned as given. Shorts and ints are copied into a new direct buffer in the
     * source's byte order, reading through a duplicate so the caller's position does not move.
     */
    private ByteBuffer toIndexByteBuffer() {
        if (this.indexData != null) {
            return this.indexData;
        }
        if (this.indexShorts != null) {
            // Long math keeps the byte count from wrapping before the check, since remaining times
            // 2 can exceed int range.
            long longSize = (long) this.indexShorts.remaining() * 2;
            if (longSize > Integer.MAX_VALUE) {
                log.throwIllegalStateWithBoth(
                        "Index buffer size too large: {} bytes exceeds maximum of {}",
                        longSize, Integer.MAX_VALUE);
            }
            int byteSize = (int) longSize;
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteSize);
            buffer.order(this.indexShorts.order());
            buffer.asShortBuffer().put(this.indexShorts.duplicate());
            // Keeps the position at 0 so the buffer's remaining bytes equal byteSize.
            buffer.rewind();
            return buffer;
        }
        if (this.indexInts != null) {
            // Same size guard for four-byte indices.
            long longSize = (long) this.indexInts.remaining() * 4;
            if (longSize > Integer.MAX_VALUE) {
                log.throwIllegalStateWithBoth(
                        "Index buffer size too large: {} bytes exceeds maximum of {}",
                        longSize, Integer.MAX_VALUE);
            }
            int byteSize = (int) longSize;
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteSize);
            buffer.order(this.indexInts.order());
            buffer.asIntBuffer().put(this.indexInts.duplicate());
            buffer.rewind();
            return buffer;
        }
        throw new IllegalStateException("No index data available");
    }

    /**
     * Created with null contents and sized as maxInstances times the instance stride, so instance
     * data must be written into it after building.
     */
    private RhiBuffer createInstanceBuffer() {
        RhiBufferDesc desc = RhiBufferDesc
                .cpuVertex((long) this.maxInstances * this.instanceLayout.getStride()).build();
        return RhiBuffer.create(this.name + "_InstBuf", desc, null);
    }
}
