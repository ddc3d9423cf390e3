package net.selvotro.feather;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for GPU mesh resources.
 */
public abstract class AbstractMesh implements AutoCloseable {

    private static final RhiAssert log = RhiAssert.forName("FMesh");

    public static final int USAGE_STATIC = 0;

    public static final int USAGE_DYNAMIC = 1;

    protected final String name;
    protected final VertexBufferBase vertexDeclaration;
    @Nullable
    protected final GpuBuffer2 vertexBuffer;
    @Nullable
    protected final VertexLayout vertexLayout;
    protected final PrimitiveType primitiveType;
    /**
     * Only resources flagged as owned are closed by this mesh. Shared declarations or buffers are
     * left for their owner to release.
     */
    protected final boolean ownsVertexDeclaration;
    protected final boolean ownsVertexBuffer;

    /**
     * This field is not final, so subclasses may change the count after construction.
     */
    protected int vertexCount;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Protected constructor for subclasses.
     */
    protected AbstractMesh(@NotNull String name,
            @NotNull VertexBufferBase vertexDeclaration,
            @Nullable GpuBuffer2 vertexBuffer,
            @Nullable VertexLayout vertexLayout,
            int vertexCount,
            @NotNull PrimitiveType primitiveType,
            boolean ownsVertexDeclaration,
            boolean ownsVertexBuffer) {
        this.name = Objects.requireNonNull(name, "name");
        this.vertexDeclaration = Objects.requireNonNull(vertexDeclaration, "vertexDeclaration");
        this.vertexBuffer = vertexBuffer;
        this.vertexLayout = vertexLayout;
        this.vertexCount = vertexCount;
        this.primitiveType = Objects.requireNonNull(primitiveType, "primitiveType");
        this.ownsVertexDeclaration = ownsVertexDeclaration;
        this.ownsVertexBuffer = ownsVertexBuffer;
    }

    // =====================================================================
    //  Abstract drawing operations - implemented by subclasses
    // =====================================================================

    /**
     * Draws this mesh with the given render pass.
     */
    public abstract void draw(GpuCommandEncoder2 renderPass);

    /**
     * Draws indexed primitives with the given render pass.
     */
    public abstract void drawIndexed(GpuCommandEncoder2 renderPass, int indexCount, int indexOffset);

    /**
     * Rebinds the mesh's buffers to a render pass.
     *
     * <p>ONLY rebinds buffers - caller must set pipeline and other state separately.</p>
     *
     * @param renderPass the render pass to bind buffers to
     */
    public final void bindBuffers2(GpuCommandEncoder2 renderPass) {
        // A closed mesh is reported as closed before its resources are checked, so callers get the
        // more specific error.
        if (isClosed()) {
            log.throwIllegalState("Cannot rebind buffers on closed mesh: {}", name);
        }

        if (!isValid()) {
            log.throwIllegalState("Cannot rebind buffers on mesh with invalid resources: {}", name);
        }

        // The null check runs after the state checks, so a closed or invalid mesh is reported
        // first even when the pass is also null.
        if (renderPass == null) {
            log.throwIllegalState("bindBuffers() requires render pass to be bound: {}", name);
        }

        bindVertexBuffer(renderPass);
    }

    /**
     * Binds the vertex buffer to a render pass.
     */
    protected void bindVertexBuffer(@NotNull GpuCommandEncoder2 renderPass) {
        // A mesh without a vertex buffer binds nothing. Otherwise the buffer always goes to slot 0
        // at offset 0.
        if (vertexBuffer != null) {
            renderPass.bindVertexBuffer(0, vertexBuffer, 0L);
        }
    }

    /**
     * Validates that the mesh is in a valid state for drawing.
     */
    protected void validateDraw() {
        if (isClosed()) {
            log.throwIllegalState("Cannot draw closed mesh: {}", name);
        }
        if (!isValid()) {
            log.throwIllegalState("Cannot draw mesh with invalid resources: {}", name);
        }
    }

    // =====================================================================
    //  Getters
    // =====================================================================

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public VertexBufferBase getVertexDeclaration() {
        return vertexDeclaration;
    }

    @Nullable
    public GpuBuffer2 getVertexBuffer() {
        return vertexBuffer;
    }

    @Nullable
    public VertexLayout getVertexLayout() {
        return vertexLayout;
    }

    /**
     * Returns the vertex stride from the vertex layout, or 0 if there is none.
     */
    public int getVertexStride() {
        // With no layout the stride is 0, which callers must not use as a divisor.
        return vertexLayout != null ? vertexLayout.getStride() : 0;
    }

    @NotNull
    public PrimitiveType getPrimitiveType() {
        return primitiveType;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    /**
     * Returns true if all resources are valid and the mesh can be used for rendering.
     */
    public boolean isValid() {
        // A missing vertex buffer does not make the mesh invalid. Only a buffer that is present
        // has to be valid, while the declaration always has to be.
        return vertexDeclaration.isValid() &&
                (vertexBuffer == null || vertexBuffer.isValid());
    }

    @Override
    public final void close() {
        // The compare-and-set lets exactly one caller through, so repeated or concurrent close()
        // calls release resources once and later calls return immediately.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        // The nested finally blocks make sure the declaration and the buffer are still released if
        // onClose() or the declaration's close() throws. The first exception still propagates.
        try {
            onClose();
        } finally {
            try {
                if (ownsVertexDeclaration) {
                    vertexDeclaration.close();
                }
            } finally {
                if (ownsVertexBuffer && vertexBuffer != null) {
                    vertexBuffer.close();
                }
            }
        }
    }

    /**
     * Called during close() to release additional resources.
     */
    protected void onClose() {
        // Subclasses override to release additional resources
    }

    /**
     * Checks if this mesh has been closed.
     */
    protected boolean isClosed() {
        return closed.get();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", vertexCount=" + getVertexCount() +
                ", valid=" + isValid() +
                '}';
    }
}
