/*
 * Indexed mesh whose vertex data lives in a native CPU-side copy that callers edit and then push
 * to the GPU vertex buffer. The factories allocate that copy, a GPU vertex buffer and a vertex
 * declaration, attach the vertex and index buffers to the declaration, and close what they made if
 * a step fails. updateVertex, updateBytes and markDirty set a shared atomic dirty flag;
 * uploadIfDirty clears it and queues the whole copy for upload, while forceUpload uploads
 * regardless. Closing the mesh runs the superclass close before freeing the owned copy.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

public class DynamicIndexedMesh extends IndexedMesh {

    private static final RhiAssert assertions = RhiAssert.forName("FDynamicIndexedMesh");

    /**
     * Native-backed copy of all vertex bytes; updates move its position, while uploads read
     * through a duplicate.
     */
    private final ByteBuffer cpuBuffer;
    /**
     * Freed on close when non-null; create passes the native buffer that backs cpuBuffer.
     */
    private final @Nullable NativeBuffer ownedCpuBuffer;
    /**
     * Set by every write and cleared just before an upload starts, so writes made during an upload
     * mark the mesh for the next one.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);

    protected DynamicIndexedMesh(@NotNull String name,
                                 @NotNull VertexBufferBase vertexDeclaration,
                                 @NotNull GpuBuffer2 vertexBuffer,
                                 @NotNull VertexLayout vertexLayout,
                                 int vertexCount,
                                 @NotNull ByteBuffer cpuVertexBuffer,
                                 @Nullable NativeBuffer ownedCpuBuffer,
                                 @NotNull GpuBuffer2 indexBuffer,
                                 @NotNull IndexType indexFormat,
                                 int indexCount,
                                 @NotNull PrimitiveType primitiveType,
                                 boolean ownsVertexDeclaration,
                                 boolean ownsVertexBuffer,
                                 boolean ownsIndexBuffer) {
        super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount,
                indexBuffer, indexFormat, indexCount, primitiveType,
                ownsVertexDeclaration, ownsVertexBuffer, ownsIndexBuffer);
        // Of the constructor's arguments, only the CPU copy is null-checked here.
        this.cpuBuffer = Objects.requireNonNull(cpuVertexBuffer, "cpuVertexBuffer");
        this.ownedCpuBuffer = ownedCpuBuffer;
    }

    /**
     * Takes over the index buffer: the mesh is built as its owner, and the index buffer is closed
     * if construction fails.
     */
    public static DynamicIndexedMesh create(@NotNull String name,
                                             @NotNull VertexLayout vertexLayout,
                                             int vertexCount,
                                             @NotNull GpuBuffer2 indexBuffer,
                                             @NotNull IndexType indexFormat,
                                             int indexCount,
                                             @NotNull PrimitiveType primitiveType) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(indexBuffer, "indexBuffer");
        Objects.requireNonNull(indexFormat, "indexFormat");
        Objects.requireNonNull(primitiveType, "primitiveType");

        // The index buffer must still be open when it is passed in.
        if (!indexBuffer.isValid()) {
            assertions.fail("indexBuffer is already closed");
        }
        if (vertexCount < 0) {
            assertions.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
        }
        if (indexCount < 0) {
            assertions.throwIllegalArgument("indexCount cannot be negative: {}", indexCount);
        }

        // Example: 1,000 vertices with a 24-byte stride need a 24,000-byte buffer.
        int stride = vertexLayout.getStride();
        // Multiplied as long so that a product past the int range is caught instead of wrapping;
        // 100,000,000 vertices of 32 bytes give 3.2 billion bytes, which is rejected.
        long bufferSizeLong = (long) vertexCount * (long) stride;
        if (bufferSizeLong > Integer.MAX_VALUE) {
            assertions.throwIllegalArgument("buffer size {} exceeds maximum", bufferSizeLong);
        }
        int bufferSize = (int) bufferSizeLong;

        // Allocate native buffer for CPU mirroring
        NativeBuffer nativeCpuBuffer = NativeBuffer.allocateBytes(bufferSize);
        // Each nested try closes what its own stage created if a later step throws, then rethrows,
        // so resources unwind in reverse order of creation.
        try {
            // Allocate vertex buffer on GPU
            BufferDesc vertexBufferDesc = BufferDesc.createVertexBuffer(bufferSize).build();
            // The GPU buffer has the same byte size as the CPU copy, so a full upload fills it
            // exactly.
            GpuBuffer2 vertexBuffer = DebugFlags.getInstance().createBuffer(name + "_VBO", vertexBufferDesc);
            try {
                // Create vertex buffer declaration
                VertexDeclaration desc = VertexDeclaration.ofVertex(vertexLayout);
                VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(name + "_Decl", desc);
                try {
                    // Bind buffers to declaration
                    decl.drawElements(0, vertexBuffer, 0L);
                    // Both buffers are attached to the declaration at offset 0 before the mesh is
                    // built.
                    decl.drawBuffer(indexBuffer, indexFormat, 0L);
                    // Passes true for all three owns flags and hands over the native buffer as the
                    // owned CPU copy.
                    return new DynamicIndexedMesh(name, decl, vertexBuffer, vertexLayout, vertexCount,
                            nativeCpuBuffer.asByteBuffer(), nativeCpuBuffer, indexBuffer, indexFormat, indexCount,
                            primitiveType, true, true, true);
                } catch (Exception e) {
                    if (decl != null) { decl.close(); }
                    throw e;
                }
            } catch (Exception e) {
                if (vertexBuffer != null) { vertexBuffer.close(); }
                throw e;
            }
        } catch (Exception e) {
            // Close failures are added as suppressed exceptions, so the original exception is the
            // one that propagates.
            try { nativeCpuBuffer.close(); } catch (Exception closeEx) { e.addSuppressed(closeEx); }
            try { indexBuffer.close(); } catch (Exception closeEx) { e.addSuppressed(closeEx); }
            throw e;
        }
    }

    /**
     * Uploads 16-bit indices into a new GPU index buffer, then delegates to the other factory with
     * UINT16.
     */
    public static DynamicIndexedMesh create(@NotNull String name,
                                             @NotNull VertexLayout vertexLayout,
                                             int vertexCount,
                                             @NotNull ShortBuffer indices,
                                             @NotNull PrimitiveType primitiveType) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(indices, "indices");
        Objects.requireNonNull(primitiveType, "primitiveType");

        // Only the indices between position and limit are used.
        int indexCount = indices.remaining();

        // Create short index buffer on GPU
        BufferDesc indexBufferDesc = BufferDesc.createIndexBuffer(indexCount * (long) Short.BYTES).build();
        // Sized at two bytes per index in long arithmetic; for example, 6 indices take 12 bytes.
        GpuBuffer2 indexBuffer = DebugFlags.getInstance().createBuffer(name + "_IBO", indexBufferDesc);
        try {
            // Upload index data through a byte view of the ShortBuffer
            DebugFlags.getInstance().getUploadQueue().uploadAtOffset(indexBuffer, 0L, MemoryUtil.memByteBuffer(indices));

            return create(name, vertexLayout, vertexCount, indexBuffer, IndexType.UINT16, indexCount, primitiveType);
        } catch (Exception e) {
            if (indexBuffer != null) { indexBuffer.close(); }
            throw e;
        }
    }

    /**
     * Positions the shared CPU copy at the vertex's first byte and lets writer fill it with
     * relative puts; the buffer's limit, not the stride, bounds how far the writer can reach.
     */
    public void updateVertex(int vertexIndex, @NotNull Consumer<ByteBuffer> writer) {
        Objects.requireNonNull(writer, "writer");

        if (isClosed()) {
            assertions.throwIllegalState("Cannot update vertex on closed mesh: {}", name);
        }

        if (vertexIndex < 0 || vertexIndex >= vertexCount) {
            assertions.throwIndexOutOfBounds("Vertex index {} out of bounds [0, {})", vertexIndex, vertexCount);
        }

        // Example: stride 20 and vertex 3 give offset 60; the product fits in an int because the
        // factory rejects buffers over Integer.MAX_VALUE.
        int offset = vertexIndex * vertexLayout.getStride();
        cpuBuffer.position(offset);
        writer.accept(cpuBuffer);
        // Set only after the writer returns, so a writer that throws leaves the flag as it was.
        dirty.set(true);
    }

    public void updateBytes(int byteOffset, @NotNull Consumer<ByteBuffer> writer) {
        Objects.requireNonNull(writer, "writer");

        if (isClosed()) {
            assertions.throwIllegalState("Cannot update vertex on closed mesh: {}", name);
        }

        // Only the start offset is checked; an empty buffer rejects every offset.
        if (byteOffset < 0 || byteOffset >= cpuBuffer.capacity()) {
            assertions.throwIndexOutOfBounds("Byte offset {} out of bounds [0, {})", byteOffset, cpuBuffer.capacity());
        }

        cpuBuffer.position(byteOffset);
        writer.accept(cpuBuffer);
        dirty.set(true);
    }

    /**
     * Returns the live shared buffer rather than a copy, so direct writes reach the GPU only after
     * markDirty and a later upload.
     */
    public @NotNull ByteBuffer getCpuBuffer() {
        if (isClosed()) {
            assertions.throwIllegalState("Cannot get CPU buffer from closed mesh: {}", name);
        }
        return this.cpuBuffer;
    }

    public void markDirty() {
        dirty.set(true);
    }

    public boolean isDirty() {
        return dirty.get();
    }

    /**
     * Cheap early exit on the clean path, before the closed check.
     */
    public void uploadIfDirty() {
        if (!dirty.get()) {
            return;
        }

        if (isClosed()) {
            assertions.throwIllegalState("Cannot upload closed mesh: {}", name);
        }

        // Only the caller that flips the flag from true to false uploads, so concurrent callers do
        // not upload the same change twice.
        if (!dirty.compareAndSet(true, false)) {
            return;
        }

        writeToGpu();
    }

    /**
     * Uploads even when clean; the flag is cleared first so that writes racing the upload are kept
     * for the next one.
     */
    public void forceUpload() {
        dirty.set(false);
        upload();
    }

    private void upload() {
        if (isClosed()) {
            assertions.throwIllegalState("Cannot upload closed mesh: {}", name);
        }
        writeToGpu();
    }

    /**
     * Sends the whole CPU copy, starting at byte 0, through the upload queue into the vertex
     * buffer.
     */
    private void writeToGpu() {
        if (vertexBuffer == null || !vertexBuffer.isValid()) {
            assertions.throwIllegalState("Cannot upload: vertex buffer is invalid for mesh: {}", name);
        }

        // Read from the start through a separate view, leaving the shared buffer's position alone
        ByteBuffer uploadView = cpuBuffer.duplicate();
        uploadView.rewind();
        DebugFlags.getInstance().getUploadQueue().uploadAtOffset(vertexBuffer, 0L, uploadView);
    }

    @Override
    public int getVertexStride() {
        return vertexLayout.getStride();
    }

    @Override
    protected void onClose() {
        super.onClose();

        // Frees the native CPU copy after the superclass has released its resources; when no owned
        // buffer was given, the copy is left to whoever supplied it.
        if (ownedCpuBuffer != null) {
            ownedCpuBuffer.close();
        }
    }

    @Override
    public String toString() {
        // Reports the dirty flag and validity as they are at the moment of the call.
        return "FDynamicIndexedMesh{" +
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
