/*
 * Keeps a CPU-side copy of a mesh's vertices that callers edit in place, then sends it to the GPU
 * vertex buffer when asked. The create factories allocate native memory, a CPU-visible vertex
 * buffer and a vertex array bound to an index buffer, and hand ownership of all of them to the
 * mesh. The update methods set the buffer position, run a writer and set the dirty flag.
 * uploadIfDirty or forceUpload copies the whole buffer to the vertex buffer through the frame
 * context. Writes made straight into getCpuBuffer need markDirty before they are uploaded.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DynamicIndexedMesh extends IndexedMesh {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("RhiDynamicIndexedMesh");

    /**
     * Direct view over backingMemory that update methods write into and doUpload sends from; its
     * position is moved by every update and upload.
     */
    private final ByteBuffer cpuBuffer;
    @Nullable
    private final NativeBuffer backingMemory;
    /**
     * Set by every write path and cleared by an upload, so edits made between frames lead to one
     * upload; atomic so only one caller wins the clear in uploadIfDirty.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);

    protected DynamicIndexedMesh(
            @NotNull String name,
            @NotNull RhiVertexArray vertexDeclaration, @NotNull RhiBuffer vertexBuffer, @NotNull VertexLayout vertexLayout, int vertexCount,
            @NotNull ByteBuffer cpuBuffer, @Nullable NativeBuffer backingMemory,
            @NotNull RhiBuffer indexBuffer, @NotNull IndexType indexFormat, int indexCount,
            @NotNull PrimitiveType primitiveType,
            boolean ownsVertexDeclaration, boolean ownsVertexBuffer,
            boolean ownsIndexBuffer) {

        super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount,
                indexBuffer, indexFormat, indexCount, primitiveType,
                ownsVertexDeclaration, ownsVertexBuffer, ownsIndexBuffer);

        this.cpuBuffer = Objects.requireNonNull(cpuBuffer, "cpuVertexBuffer");
        this.backingMemory = backingMemory;
    }

    public static DynamicIndexedMesh create(
            @NotNull String name,
            @NotNull VertexLayout layout,
            int vertexCount,
            @NotNull RhiBuffer indexBuffer,
            @NotNull IndexType indexFormat,
            int indexCount,
            @NotNull PrimitiveType primitiveType) {

        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(layout, "vertexLayout");
        Objects.requireNonNull(indexBuffer, "indexBuffer");
        Objects.requireNonNull(indexFormat, "indexFormat");
        Objects.requireNonNull(primitiveType, "primitiveType");

        if (!indexBuffer.isValid()) {
            LOGGER.throwIllegalArgument("indexBuffer is already closed");
        }
        if (vertexCount < 0) {
            LOGGER.throwIllegalArgumentValue("vertexCount cannot be negative: {}", vertexCount);
        }
        if (indexCount < 0) {
            LOGGER.throwIllegalArgumentValue("indexCount cannot be negative: {}", indexCount);
        }

        // Multiplies in long so a large product is caught instead of wrapping, e.g. 100 vertices
        // at stride 32 give 3200 bytes.
        long totalBytes = (long) vertexCount * layout.getStride();
        if (totalBytes > Integer.MAX_VALUE) {
            LOGGER.throwIllegalArgumentValue("buffer size {} exceeds maximum", totalBytes);
        }
        int byteSize = (int) totalBytes;

        // Each nested try below closes only what was created at its level and rethrows, so an
        // outer catch sees everything it must release.
        NativeBuffer backingMemory = NativeBuffer.allocateBytes(byteSize);
        try {
            RhiBufferDesc vboDesc = RhiBufferDesc.cpuVertex(byteSize).build();
            RhiBuffer vertexBuffer = RenderDevice.getInstance().createBuffer(name + "_VBO", vboDesc);

            try {
                RhiVertexLayout declLayout = RhiVertexLayout.fromVertexLayout(layout);
                RhiVertexArray declaration = RenderDevice.getInstance().createVertexArray(name + "_Decl", declLayout);

                try {
                    declaration.bindVertexBuffer(0, vertexBuffer, 0);
                    declaration.bindIndexBuffer(indexBuffer, indexFormat, 0);

                    return new DynamicIndexedMesh(
                            name, declaration, vertexBuffer, layout, vertexCount,
                            backingMemory.byteBuffer(), backingMemory,
                            indexBuffer, indexFormat, indexCount, primitiveType,
                            true, true, true);
                } catch (Exception e) {
                    declaration.close();
                    throw e;
                }
            } catch (Exception e) {
                vertexBuffer.close();
                throw e;
            }
        } catch (Exception e) {
            // The outer catch closes the native memory and the caller's index buffer, and keeps
            // any close failures as suppressed exceptions on the first error.
            try { backingMemory.close(); } catch (Exception e2) { e.addSuppressed(e2); }
            try { indexBuffer.close(); } catch (Exception e2) { e.addSuppressed(e2); }
            throw e;
        }
    }

    public static DynamicIndexedMesh createFromIndices(
            @NotNull String name,
            @NotNull VertexLayout layout,
            int vertexCount,
            @NotNull ShortBuffer indices,
            @NotNull PrimitiveType primitiveType) {

        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(layout, "vertexLayout");
        Objects.requireNonNull(indices, "indices");
        Objects.requireNonNull(primitiveType, "primitiveType");

        // Only the indices between position and limit are used, and absolute gets leave the
        // caller's buffer position unchanged.
        int indexCount = indices.remaining();

        // Two bytes per index to match the UINT16 format passed to create, so 6 indices need a
        // 12-byte buffer.
        RhiBufferDesc iboDesc = RhiBufferDesc.cpuIndex(indexCount * 2).build();
        RhiBuffer indexBuffer = RenderDevice.getInstance().createBuffer(name + "_IBO", iboDesc);

        try {
            try (NativeBuffer indexBacking = NativeBuffer.allocateBytes(indexCount * 2)) {
                ByteBuffer bytes = indexBacking.byteBuffer();
                for (int i = 0; i < indexCount; i++) {
                    bytes.putShort(indices.get(indices.position() + i));
                }
                // Flip sets the limit to the bytes written and the position to zero, so the upload
                // sends exactly the packed indices.
                bytes.flip();

                RenderDevice.getInstance().getFrameContext()
                        .upload(indexBuffer, 0, bytes);
            }

            // create takes ownership of indexBuffer; if it throws, this catch also closes the
            // index buffer.
            return create(name, layout, vertexCount, indexBuffer, IndexType.UINT16, indexCount, primitiveType);
        } catch (Exception e) {
            indexBuffer.close();
            throw e;
        }
    }

    public void updateVertex(int vertexIndex, @NotNull Consumer<ByteBuffer> writer) {
        Objects.requireNonNull(writer, "writer");
        if (isClosed()) {
            LOGGER.throwIllegalState("Cannot update vertex on closed mesh: {}", name);
        }
        if (vertexIndex < 0 || vertexIndex >= vertexCount) {
            LOGGER.throwIndexOutOfBounds(
                    "Vertex index {} out of bounds [0, {})", vertexIndex, vertexCount);
        }
        int stride = vertexLayout.getStride();
        // The bounds check above plus the size check in create keep this product within int range,
        // e.g. index 3 at stride 24 gives offset 72.
        int offset = vertexIndex * stride;
        cpuBuffer.position(offset);
        // The writer uses relative puts from the vertex's start; the buffer limit is left as is.
        writer.accept(cpuBuffer);
        dirty.set(true);
    }

    public void updateBytes(int offset, @NotNull Consumer<ByteBuffer> writer) {
        Objects.requireNonNull(writer, "writer");
        if (isClosed()) {
            LOGGER.throwIllegalState("Cannot update vertex on closed mesh: {}", name);
        }
        // Checks only that the start offset lies inside the buffer, e.g. capacity 3200 accepts 0
        // to 3199.
        if (offset < 0 || offset >= cpuBuffer.capacity()) {
            LOGGER.throwIndexOutOfBounds(
                    "Byte offset {} out of bounds [0, {})", offset, cpuBuffer.capacity());
        }
        cpuBuffer.position(offset);
        writer.accept(cpuBuffer);
        dirty.set(true);
    }

    @NotNull
    public ByteBuffer getCpuBuffer() {
        if (isClosed()) {
            LOGGER.throwIllegalState("Cannot get CPU buffer from closed mesh: {}", name);
        }
        // Returns the live buffer rather than a copy, and does not set the dirty flag.
        return cpuBuffer;
    }

    public void markDirty() {
        dirty.set(true);
    }

    public boolean isDirty() {
        return dirty.get();
    }

    public void uploadIfDirty() {
        // The first read skips work cheaply when nothing changed; compareAndSet below then makes
        // sure only one racing caller clears the flag and uploads.
        if (!dirty.get()) return;
        if (isClosed()) {
            LOGGER.throwIllegalState("Cannot upload closed mesh: {}", name);
        }
        if (!dirty.compareAndSet(true, false)) {
            return;
        }
        doUpload();
    }

    public void forceUpload() {
        // Clears the flag before uploading, so a write made during the upload sets it again and
        // leads to a later upload.
        dirty.set(false);
        uploadChecked();
    }

    private void uploadChecked() {
        if (isClosed()) {
            LOGGER.throwIllegalState("Cannot upload closed mesh: {}", name);
        }
        doUpload();
    }

    private void doUpload() {
        if (vertexBuffer == null || !vertexBuffer.isValid()) {
            LOGGER.throwIllegalState("Cannot upload: vertex buffer is invalid for mesh: {}", name);
        }
        // Rewinds so the upload starts at byte 0 whatever position the last writer left.
        cpuBuffer.rewind();
        RenderDevice.getInstance().getFrameContext()
                .upload(vertexBuffer, 0, cpuBuffer);
    }

    @Override
    public int getVertexStride() {
        return vertexLayout.getStride();
    }
    @Override
    protected void releaseResources() {
        // The parent releases the owned GPU objects first; the native memory under cpuBuffer is
        // closed afterwards.
        super.releaseResources();
        if (backingMemory != null) {
            backingMemory.close();
        }
    }

    @Override
    public String toString() {
        return "RhiDynamicIndexedMesh{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", vertexCount=" + vertexCount +
                ", indexCount=" + indexCount +
                ", indexFormat=" + indexFormat +
                ", dirty=" + dirty.get() +
                ", valid=" + isValid() +
                '}';
    }
}
