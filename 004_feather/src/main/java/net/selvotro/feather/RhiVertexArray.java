package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for vertex array implementations.
 * <p>
 * Represents a vertex array configuration with multiple stream bindings.
 * Implementations handle backend-specific state.
 * <p>
 * Mutable data (vertex buffers, index buffers) are not stored here.
 * Use {@link #bindVertexBuffer(int, RhiBuffer, long)} and {@link #bindIndexBuffer(RhiBuffer, IndexType, long)}
 * to set buffers before rendering.
 */
public abstract class RhiVertexArray implements AutoCloseable {
    /**
     * Both fields are set once in the constructor and are never null afterwards.
     */
    protected final String name;
    protected final VertexDeclaration desc;

    /**
     * Backend constructor.
     *
     * @param name      Debug name
     * @param desc Vertex array layout descriptor
     */
    protected RhiVertexArray(@NotNull String name, @NotNull VertexDeclaration desc) {
        // requireNonNull throws NullPointerException with these messages. The @NotNull annotations
        // alone do not stop a null at runtime.
        this.name = Objects.requireNonNull(name, "name cannot be null");
        this.desc = Objects.requireNonNull(desc, "desc cannot be null");
    }

    /**
     * Create a new vertex array.
     * @param name Debug name for the vertex array
     * @param desc Vertex array configuration
     * @return New vertex array instance
     */
    public static RhiVertexArray create(@NotNull String name, @NotNull VertexDeclaration desc) {
        return RenderDevice.getInstance().createVertexArray(name, desc);
    }

    /**
     * Bind this vertex array for rendering.
     */
    public abstract void bind();

    /**
     * Unbind the currently bound vertex array.
     */
    public abstract void unbind();

    /**
     * Check if the vertex array is ready for rendering.
     *
     * @return true if ready to render
     */
    public abstract boolean isReady();

    /**
     * Flush any pending state before rendering. No-op by default.
     */
    public void flushState() {
    }

    /**
     * Bind a vertex buffer to a stream.
     *
     * @param streamIndex Stream Index associated with the vertex buffer
     * @param buffer      Vertex buffer to bind
     * @param offset      Byte offset in the buffer
     */
    public abstract void bindVertexBuffer(int streamIndex, @NotNull RhiBuffer buffer, long offset);

    /**
     * Bind the index buffer
     *
     * @param buffer Index buffer
     * @param type   Index data type
     * @param offset Byte offset in the buffer
     */
    public abstract void bindIndexBuffer(@NotNull RhiBuffer buffer, @NotNull IndexType type, long offset);

    /**
     * Get the debug name.
     *
     * @return Vertex array debug name
     */
    public @NotNull String getName() {
        return name;
    }

    /**
     * Get the vertex array descriptor.
     *
     * @return Vertex array configuration descriptor
     */
    public @NotNull VertexDeclaration getDesc() {
        return desc;
    }

    /**
     * Check if we have instanced rendering.
     *
     * @return true if the layout has instance data
     */
    public boolean hasInstanceData() {
        // Answered by the layout alone, so the result reflects the descriptor and not any buffer
        // bound later.
        return desc.hasInstanceData();
    }

    /**
     * Check if this vertex array is valid and usable.
     *
     * @return true if vertex array is valid
     */
    public abstract boolean isValid();

    /**
     * Release vertex array resources.
     */
    @Override
    public abstract void close();

    @Override
    public String toString() {
        // This calls the abstract isValid(), so subclass code runs here. The stream list comes
        // from the layout's getStreams().
        return getClass().getSimpleName() + "{" +
                "name='" + name + '\'' +
                ", streams=" + desc.getStreams() +
                ", hasInstanceData=" + hasInstanceData() +
                ", valid=" + isValid() +
                '}';
    }
}
