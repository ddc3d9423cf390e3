package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * GPU mesh for non-indexed (array) rendering backed by a vertex buffer.
 *
 * <p>Use this when vertices should be drawn in sequential order without
 * an index buffer. For indexed rendering, use {@link IndexedMesh} instead.</p>
 *
 * <h2>Lifecycle:</h2>
 * <ol>
 *   <li>Create using {@link #create(String, RhiBuffer, VertexLayout, int, PrimitiveType)}
 *       or {@link MeshBuilder}</li>
 *   <li>Draw using {@link #draw()}</li>
 *   <li>Close when done</li>
 * </ol>
 */
public class NonIndexedMesh extends Mesh {

    /** Preconditions for this mesh type. */
    private static final NamedPreconditions log = Assertions.assertThat("RhiNonIndexedMesh");

    /**
     * Creates a non-indexed mesh.
     *
     * @param name          The resource name
     * @param vao           The vertex array
     * @param vbo           The vertex buffer
     * @param layout        The vertex layout
     * @param vertexCount   The number of vertices
     * @param primitiveType The primitive type
     * @param ownsArray     Whether this mesh owns the vertex array
     * @param ownsVbo       Whether this mesh owns the vertex buffer
     */
    public NonIndexedMesh(@NotNull String name, @NotNull RhiVertexArray vao, @NotNull RhiBuffer vbo,
                          @NotNull VertexLayout layout, int vertexCount, @NotNull PrimitiveType primitiveType,
                          boolean ownsArray, boolean ownsVbo) {
        super(name, vao, vbo, layout, vertexCount, primitiveType, ownsArray, ownsVbo);
    }

    /**
     * Creates a new non-indexed mesh with ownership of the vertex buffer.
     *
     * @param name          The resource name
     * @param vertexBuffer  The vertex buffer
     * @param vertexLayout  The vertex layout
     * @param vertexCount   The number of vertices
     * @param primitiveType The primitive type
     * @return A new NonIndexedMesh
     */
    public static NonIndexedMesh create(@NotNull String name, @NotNull RhiBuffer vertexBuffer, @NotNull VertexLayout vertexLayout,
                                        int vertexCount, @NotNull PrimitiveType primitiveType) {
        return createWithBufferOwnership(name, vertexBuffer, vertexLayout, vertexCount, primitiveType, true);
    }

    /**
     * Creates a new non-indexed mesh with configurable vertex buffer ownership.
     *
     * @param name             The resource name
     * @param vertexBuffer     The vertex buffer
     * @param vertexLayout     The vertex layout
     * @param vertexCount      The number of vertices
     * @param primitiveType    The primitive type
     * @param ownsVertexBuffer Whether this mesh owns the vertex buffer
     * @return A new NonIndexedMesh
     */
    public static NonIndexedMesh createWithBufferOwnership(@NotNull String name, @NotNull RhiBuffer vertexBuffer,
                                                           @NotNull VertexLayout vertexLayout, int vertexCount, @NotNull PrimitiveType primitiveType, boolean ownsVertexBuffer) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexBuffer, "vertexBuffer");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(primitiveType, "primitiveType");

        // A closed buffer is rejected before the vertex array is allocated, so nothing needs
        // undoing.
        if (!vertexBuffer.isValid()) {
            log.throwIllegalArgument("vertexBuffer is already closed");
        }
        // Zero is allowed; draw then does nothing.
        if (vertexCount < 0) {
            log.throwIllegalArgumentWith("vertexCount cannot be negative: {}", vertexCount);
        }

        RhiVertexLayout rhiLayout = RhiVertexLayout.from(vertexLayout);
        // A new vertex array is created for every mesh and passed on with ownsArray true.
        RhiVertexArray vertexArray = RenderDevice.getInstance().createVertexArray(name + "_Decl", rhiLayout);
        try {
            // Bind vertex buffer at binding 0
            vertexArray.bindVertexBuffer(0, vertexBuffer, 0);

            return new NonIndexedMesh(name, vertexArray, vertexBuffer, vertexLayout, vertexCount, primitiveType,true, ownsVertexBuffer);
        } catch (Exception e) {
            // Only the array created here is closed. The vertex buffer is left to the caller
            // whatever ownsVertexBuffer says, since no mesh took it.
            vertexArray.close();
            throw e;
        }
    }

    /**
     * Draws the mesh.
     *
     * <p>This method binds the vertex array, draws, and unbinds.
     * For batch rendering, prefer using {@link #bind()},
     * {@link #drawBound2()}, and {@link #unbind()} separately.</p>
     */
    @Override
    public void draw() {
        // An empty mesh skips binding entirely.
        if (this.vertexCount <= 0)
            return;

        bind();
        try {
            drawBound2();
        } finally {
            unbind();
        }
    }

    /**
     * Draws the mesh assuming the vertex array is already bound.
     *
     * <p>Use for batch rendering when the vertex array is bound
     * externally via {@link #bind()}.</p>
     */
    @Override
    public void drawBound2() {
        // The bind check runs before the empty check, so a missing bind is reported even when
        // nothing would be drawn.
        ensureDrawBound();

        if (this.vertexCount <= 0)
            return;

        RenderDevice.getInstance().dispatch(GlPrimitiveTypes.toGlPrimitive(this.primitiveType), 0, this.vertexCount);
    }

    /**
     * Draws a subset of vertices from this mesh.
     *
     * <p>This method binds the vertex array, draws, and unbinds.
     * For batch rendering, prefer using {@link #bind()},
     * {@link #drawRangeCore(int, int)}, and {@link #unbind()} separately.</p>
     *
     * @param first The starting vertex index (0-based)
     * @param count The number of vertices to draw
     */
    public void drawRange(int first, int count) {
        bind();
        try {
            drawRangeCore(first, count);
        } finally {
            unbind();
        }
    }

    /**
     * Draws a subset of vertices assuming the vertex array is already bound.
     *
     * <p>Use for batch rendering when the vertex array is bound
     * externally via {@link #bind()}.</p>
     *
     * @param first The starting vertex index (0-based)
     * @param count The number of vertices to draw
     */
    public void drawRangeCore(int first, int count) {
        ensureDrawBound();

        // Written as count > vertexCount - first so that first + count cannot overflow; first 10
        // with count Integer.MAX_VALUE would wrap negative. A zero count at first equal to
        // vertexCount passes.
        if (first < 0 || count < 0 || first > this.vertexCount || count > this.vertexCount - first) {
            log.throwIllegalArgumentWithAll(
                    "drawRange out of bounds: first={}, count={}, total={}",
                    first, count, this.vertexCount);
        }

        RenderDevice.getInstance().dispatch(GlPrimitiveTypes.toGlPrimitive(this.primitiveType), first, count);
    }

    /**
     * Updates the vertex count for dynamic meshes.
     *
     * <p>This is useful when the vertex buffer is dynamic and the number of
     * vertices changes between draws.</p>
     *
     * @param count The new vertex count
     */
    public void setVertexCount(int count) {
        if (isClosed()) {
            log.throwIllegalStateWith("Cannot set vertex count on closed mesh: {}", this.name);
        }

        int stride = this.vertexLayout.getStride();
        if (stride <= 0) {
            log.throwIllegalStateWith("Vertex layout stride must be positive, got: {}", stride);
        }
        // The limit comes from buffer capacity, not the current count: 1,000 bytes with a stride
        // of 24 allow 41 vertices, ignoring the remainder.
        long maxVerticesLong = this.vertexBuffer.getSize() / stride;
        // Clamped so a very large buffer cannot wrap when narrowed to int.
        int maxVertices = maxVerticesLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxVerticesLong;

        if (count < 0 || count > maxVertices) {
            log.throwIllegalArgumentWithAll("Vertex count {} out of bounds [0, {}]", count, maxVertices);
        }

        this.vertexCount = count;
    }

    @Override
    public String toString() {
        return "RhiNonIndexedMesh{" + "name='" + this.name + '\'' + ", primitiveType=" + this.primitiveType + ", vertexCount=" + this.vertexCount+ ", valid=" + isValid() + '}';
    }
}
