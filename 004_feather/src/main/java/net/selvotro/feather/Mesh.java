package net.selvotro.feather;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GPU mesh drawn through a vertex declaration.
 *
 * <p>Holds a vertex declaration, an optional vertex buffer and its layout. Subclasses
 * implement the actual draw calls.</p>
 *
 * <p><b>Drawing:</b></p>
 * <ul>
 *   <li>{@link #draw()} - Binds vertex declaration and draws</li>
 *   <li>{@link #drawBound()} - Draws when declaration is already bound</li>
 *   <li>{@link InstancedMesh#updateInstances(java.nio.ByteBuffer, int)} - Update instance data before drawing</li>
 * </ul>
 *
 * <p><b>Lifetime:</b> Closes the vertex declaration and vertex buffer only if it owns them.
 * Ownership is determined at construction time.</p>
 *
 * @see RhiVertexArray
 * @see VertexLayout
 * @see InstancedMesh
 * @see PrimitiveType
 * @see IndexType
 */
public abstract class Mesh implements AutoCloseable {
    /**
     * Helper that raises the IllegalState errors for the checks in this class, under the name
     * "RhiMesh".
     */
    private static final NamedPreconditions logger = Assertions.assertThat("RhiMesh");

    /** First vertex buffer stream index. */
    public static final int VERTEX_STREAM = 0;

    /** Second vertex buffer stream index (for instancing). */
    public static final int INSTANCE_STREAM = 1;

    /** Debug name for this mesh (used in logs). */
    protected final String name;

    /** Vertex declaration (VAO abstraction). */
    protected final RhiVertexArray vertexDeclaration;

    /** Vertex buffer (may be null for index-only meshes). */
    @Nullable
    protected final RhiBuffer vertexBuffer;

    /** Vertex layout definition. */
    @Nullable
    protected final VertexLayout vertexLayout;

    /**
     * Primitive type for drawing.
     *
     * <p>Fixed at construction.</p>
     */
    protected final PrimitiveType primitiveType;

    /** Whether this mesh owns the vertex declaration. */
    protected final boolean ownsVertexDeclaration;

    /** Whether this mesh owns the vertex buffer. */
    protected final boolean ownsVertexBuffer;

    /** Number of vertices to draw. */
    protected int vertexCount;

    /** Close flag; set once by {@link #close()}. */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Constructs a new mesh (internal constructor).
     */
    protected Mesh(@NotNull String name, @NotNull RhiVertexArray vertexDeclaration,
                   @Nullable RhiBuffer vertexBuffer, @Nullable VertexLayout vertexLayout,
                   int vertexCount, @NotNull PrimitiveType primitiveType,
                   boolean ownsVertexDeclaration, boolean ownsVertexBuffer) {
        this.name = Objects.requireNonNull(name, "name");
        this.vertexDeclaration = Objects.requireNonNull(vertexDeclaration, "vertexDeclaration");
        // May be null, together with vertexLayout, for index-only meshes. isValid() and
        // bindBuffers() allow for that.
        this.vertexBuffer = vertexBuffer;
        this.vertexLayout = vertexLayout;
        // Not checked here. The InstancedMesh factories reject negative values.
        this.vertexCount = vertexCount;
        this.primitiveType = Objects.requireNonNull(primitiveType, "primitiveType");
        this.ownsVertexDeclaration = ownsVertexDeclaration;
        this.ownsVertexBuffer = ownsVertexBuffer;
    }

    // ============================================
    // Core Methods
    // ============================================

    /**
     * Binds the vertex array and draws the mesh.
     *
     * @throws IllegalStateException if mesh is closed or invalid
     */
    public abstract void draw();

    /**
     * Draws the mesh with the vertex array already bound.
     *
     * @throws IllegalStateException if mesh is closed or the vertex array is not bound
     */
    public abstract void drawBound();

    /**
     * Binds the vertex array for drawing.
     *
     * <p>Binds the vertex array and flushes its state to make it available for
     * subsequent draw calls. Must be followed by {@link #unbind()}.</p>
     *
     * @throws IllegalStateException if mesh is closed or invalid
     */
    public void bind() {
        // The closed check comes first, so a closed mesh reports that it is closed rather than
        // reporting invalid resources.
        if (isClosed()) logger.throwIllegalState("Cannot bind closed mesh: {}", name);
        if (!isValid()) logger.throwIllegalState("Cannot bind mesh with invalid resources: {}", name);
        vertexDeclaration.bind();
        // Flushing right after binding makes the declaration's state take effect before
        // drawBound() runs.
        vertexDeclaration.flushState();
    }

    /**
     * Unbinds the vertex array.
     */
    public void unbind() {
        // No state checks, so this can run from finally blocks even after close().
        vertexDeclaration.unbind();
    }

    /**
     * Rebinds this mesh's buffers to the vertex declaration.
     *
     * <p>Requires the vertex array to already be bound.</p>
     *
     * @throws IllegalStateException if mesh is closed, invalid, or declaration not bound
     */
    public void rebindBuffers() {
        if (isClosed()) logger.throwIllegalState("Cannot rebind buffers on closed mesh: {}", name);
        if (!isValid()) logger.throwIllegalState("Cannot rebind buffers on mesh with invalid resources: {}", name);
        // isReady() is treated as "currently bound". Rebinding without that throws instead of
        // changing an unbound declaration.
        if (!vertexDeclaration.isReady()) logger.throwIllegalState("rebindBuffers() requires declaration to be bound: {}", name);
        bindBuffers();
        // Flushes after the bindings change, so the next draw uses the new buffers.
        vertexDeclaration.flushState();
    }

    /**
     * Rebinds all buffers to the vertex array.
     *
     * <p>Binds the vertex buffer to stream 0. Index buffers and instance buffers are
     * bound by subclasses.</p>
     */
    protected void bindBuffers() {
        // Skipped for index-only meshes. InstancedMesh then puts its instance buffer on this
        // stream.
        if (vertexBuffer != null) {
            vertexDeclaration.bindVertexBuffer(VERTEX_STREAM, vertexBuffer, 0);
        }
    }

    /**
     * @throws IllegalStateException if mesh is closed or invalid
     */
    protected void ensureValid() {
        if (isClosed()) logger.throwIllegalState("Cannot draw closed mesh: {}", name);
        if (!isValid()) logger.throwIllegalState("Cannot draw mesh with invalid resources: {}", name);
    }

    /**
     * @throws IllegalStateException if mesh is closed, invalid, or declaration not bound
     */
    protected void ensureDrawBound() {
        // Validity first, then the binding. Both must hold before any draw call.
        ensureValid();
        if (!vertexDeclaration.isReady()) logger.throwIllegalState("drawBound() called but vertex declaration is not bound: {}", name);
    }

    // ============================================
    // Accessors
    // ============================================

    @NotNull
    public String getName() { return name; }

    @NotNull
    public RhiVertexArray getVertexDeclaration() { return vertexDeclaration; }

    @Nullable
    public RhiBuffer getVertexBuffer() { return vertexBuffer; }

    @Nullable
    public VertexLayout getVertexLayout() { return vertexLayout; }

    /**
     * Returns the vertex stride in bytes.
     *
     * @return Vertex stride, or 0 if mesh has no vertex layout
     */
    public int getVertexStride() {
        // Index-only meshes have no vertex layout and report a stride of 0.
        return vertexLayout != null ? vertexLayout.getStride() : 0;
    }

    @NotNull
    public PrimitiveType getPrimitiveType() { return primitiveType; }

    /**
     * Returns the current vertex count.
     *
     * @return Number of vertices
     */
    public int getVertexCount() { return vertexCount; }

    // ============================================
    // Resource Management
    // ============================================

    /**
     * Checks if the mesh resources are valid (not closed).
     *
     * @return true if vertex array and buffers are still valid
     */
    public boolean isValid() {
        // A missing vertex buffer counts as valid, so index-only meshes depend only on the
        // declaration and on what subclasses add.
        return vertexDeclaration.isValid() &&
                (vertexBuffer == null || vertexBuffer.isValid());
    }

    /**
     * Closes the mesh and releases GPU resources.
     *
     * <p>Closes only resources this mesh owns; later calls do nothing.</p>
     */
    @Override
    public final void close() {
        // compareAndSet lets exactly one caller proceed, even under concurrent or repeated calls.
        // The flag is set before release, so a failed release is not retried.
        if (!closed.compareAndSet(false, true)) return;

        try {
            // Order: subclass resources, then the declaration, then the vertex buffer. Nested
            // finally blocks attempt every close even if an earlier one throws. If several throw,
            // the last exception is the one propagated.
            releaseResources();
        } finally {
            try {
                if (ownsVertexDeclaration) vertexDeclaration.close();
            } finally {
                if (ownsVertexBuffer && vertexBuffer != null) vertexBuffer.close();
            }
        }
    }

    /**
     * Hook for subclasses to close extra owned resources. By default it closes nothing.
     */
    protected void releaseResources() {}

    /**
     * @return true if close() has been called
     */
    protected boolean isClosed() {
        return closed.get();
    }

    @Override
    public String toString() {
        // Calls isValid(), which queries the declaration and vertex buffer.
        return getClass().getSimpleName() + "{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", vertexCount=" + getVertexCount() +
                ", valid=" + isValid() +
                '}';
    }
}
