/*
 * Ties a vertex array to both a vertex buffer and an index buffer and issues indexed draw calls.
 * createWithFlags checks its arguments, builds and binds a new vertex array, and closes it again
 * if binding or construction fails. draw and drawRange wrap the bound draw calls in bind and
 * unbind, while drawBound and drawRangeUnchecked expect the caller to have bound the mesh already.
 * Ownership flags decide which buffers are closed on release.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class IndexedMesh extends Mesh {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("RhiIndexedMesh");

    /**
     * Shared with the parent's vertex array. It is rebound in bindBuffers and closed on release
     * only when ownsIndexBuffer is set.
     */
    protected final RhiBuffer indexBuffer;
    protected final IndexType indexFormat;
    protected final boolean ownsIndexBuffer;
    /**
     * Not final, so a subclass may change how many indices draw uses.
     */
    protected int indexCount;

    public IndexedMesh(
            @NotNull String name,
            @NotNull RhiVertexArray vertexArray,
            @NotNull RhiBuffer vertexBuffer,
            @NotNull VertexLayout vertexLayout,
            int vertexCount,
            @NotNull RhiBuffer indexBuffer,
            @NotNull IndexType indexFormat,
            int indexCount,
            @NotNull PrimitiveType primitiveType,
            boolean ownsVertexDeclaration,
            boolean ownsVertexBuffer,
            boolean ownsIndexBuffer) {

        super(name, vertexArray, vertexBuffer, vertexLayout, vertexCount,
                primitiveType, ownsVertexDeclaration, ownsVertexBuffer);

        this.indexBuffer = Objects.requireNonNull(indexBuffer, "indexBuffer");
        this.indexFormat = Objects.requireNonNull(indexFormat, "indexFormat");
        this.indexCount = indexCount;
        this.ownsIndexBuffer = ownsIndexBuffer;
    }

    public static IndexedMesh create(
            @NotNull String name,
            @NotNull RhiBuffer vertexBuffer,
            @NotNull VertexLayout vertexLayout,
            int vertexCount,
            @NotNull RhiBuffer indexBuffer,
            @NotNull IndexType indexFormat,
            int indexCount,
            @NotNull PrimitiveType primitiveType) {
        // The shortcut passes true for both flags, so the mesh closes the vertex and index buffers
        // it is given.
        return createWithFlags(name, vertexBuffer, vertexLayout, vertexCount,
                indexBuffer, indexFormat, indexCount, primitiveType,
                true, true);
    }

    public static IndexedMesh createWithFlags(
            @NotNull String name,
            @NotNull RhiBuffer vertexBuffer,
            @NotNull VertexLayout vertexLayout,
            int vertexCount,
            @NotNull RhiBuffer indexBuffer,
            @NotNull IndexType indexFormat,
            int indexCount,
            @NotNull PrimitiveType primitiveType,
            boolean ownsVertexBuffer,
            boolean ownsIndexBuffer) {

        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexBuffer, "vertexBuffer");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(indexBuffer, "indexBuffer");
        Objects.requireNonNull(indexFormat, "indexFormat");
        Objects.requireNonNull(primitiveType, "primitiveType");

        if (!vertexBuffer.isValid()) {
            LOGGER.throwIllegalArgument("vertexBuffer is already closed");
        }
        if (!indexBuffer.isValid()) {
            LOGGER.throwIllegalArgument("indexBuffer is already closed");
        }
        if (vertexCount < 0) {
            LOGGER.throwIllegalArgumentValue("vertexCount cannot be negative: {}", vertexCount);
        }
        if (indexCount < 0) {
            LOGGER.throwIllegalArgumentValue("indexCount cannot be negative: {}", indexCount);
        }

        RhiVertexLayout declLayout = RhiVertexLayout.fromVertexLayout(vertexLayout);
        RhiVertexArray vertexArray = RenderDevice.getInstance()
                .createVertexArray(name + "_Decl", declLayout);

        try {
            vertexArray.bindVertexBuffer(0, vertexBuffer, 0);
            vertexArray.bindIndexBuffer(indexBuffer, indexFormat, 0);

            return new IndexedMesh(
                    name, vertexArray, vertexBuffer, vertexLayout, vertexCount,
                    indexBuffer, indexFormat, indexCount, primitiveType,
                    true, ownsVertexBuffer, ownsIndexBuffer);

        } catch (Exception e) {
            vertexArray.close();
            throw e;
        }
    }

    @Override
    protected void bindBuffers() {
        super.bindBuffers();
        // Binds the index buffer again after the parent's bindings, at offset 0 with the mesh's
        // index format.
        vertexDeclaration.bindIndexBuffer(indexBuffer, indexFormat, 0);
    }

    @Override
    public void draw() {
        // An empty mesh returns before binding, so it makes no bind/unbind calls.
        if (indexCount <= 0) return;

        bind();
        try {
            drawBound();
        } finally {
            // Unbinding in finally keeps the binding state balanced even when the draw throws.
            unbind();
        }
    }

    @Override
    public void drawBound() {
        // Checks the mesh is already bound before it issues any draw.
        ensureDrawBound();
        if (indexCount <= 0) return;

        RenderDevice.getInstance().drawIndexed(
                GlPrimitiveTypes.toGlPrimitive(primitiveType),
                indexCount,
                GlIndexTypes.toGlIndexType(indexFormat),
                0
        );
    }

    public void drawRange(int indexOffset, int indexCountToDraw) {
        bind();
        try {
            drawRangeUnchecked(indexOffset, indexCountToDraw);
        } finally {
            unbind();
        }
    }

    public void drawRangeUnchecked(int indexOffset, int indexCountToDraw) {
        ensureDrawBound();

        int total = indexCount;
        // Compares count against total minus offset rather than offset plus count, so a very large
        // count cannot wrap past the check; with total 36, offset 30 allows at most 6.
        if (indexOffset < 0 || indexCountToDraw < 0
                || indexOffset > total
                || indexCountToDraw > total - indexOffset) {
            LOGGER.throwIllegalArgumentFormatted(
                    "drawRange out of bounds: offset={}, count={}, total={}",
                    indexOffset, indexCountToDraw, total);
        }

        // Converts the index offset into a byte offset in the index buffer, e.g. offset 30 with
        // 2-byte indices gives 60.
        long byteOffset = (long) indexOffset * indexFormat.getByteSize();

        RenderDevice.getInstance().drawIndexed(
                GlPrimitiveTypes.toGlPrimitive(primitiveType),
                indexCountToDraw,
                GlIndexTypes.toGlIndexType(indexFormat),
                byteOffset
        );
    }

    @NotNull
    public RhiBuffer getIndexBuffer() {
        return indexBuffer;
    }

    @NotNull
    public IndexType getIndexFormat() {
        return indexFormat;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public int getIndexByteSize() {
        return indexFormat.getByteSize();
    }

    @Override
    public boolean isValid() {
        // The mesh counts as valid only while the parent's objects and the index buffer are all
        // still valid.
        return super.isValid() && indexBuffer.isValid();
    }

    @Override
    protected void releaseResources() {
        if (ownsIndexBuffer) {
            indexBuffer.close();
        }
    }

    @Override
    public String toString() {
        return "RhiIndexedMesh{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", vertexCount=" + getVertexCount() +
                ", indexCount=" + getIndexCount() +
                ", indexFormat=" + indexFormat +
                ", valid=" + isValid() +
                '}';
    }
}
