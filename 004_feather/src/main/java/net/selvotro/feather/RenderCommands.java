/*
 * Declares the command set a rendering backend implements: binding a vertex array and buffers,
 * plain, instanced and indexed draws, viewport, scissor and depth-test state, clearing and ending
 * the frame. The interface itself enforces no call order.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Low-level render command interface for RHI backends.
 *
 * <p>Provides draw calls, buffer bindings, pipeline state and viewport setup.
 */
public interface RenderCommands {
    void bindPipeline(@NotNull RhiVertexArray vao);

    void bindBuffer(int slot, @NotNull RhiBuffer buffer, long offset);

    /**
     * Unlike bindBuffer, this takes no slot or offset, only an index type and a stride.
     */
    void bindBufferRange(@NotNull RhiBuffer buffer, @NotNull IndexType indexType, long stride);

    void draw(@NotNull PrimitiveType primitive, int count, int offset);

    void drawInstanced(@NotNull PrimitiveType primitive, int vertexCount, int instanceCount, int firstVertex);

    /**
     * Indexed draws differ in their extras: drawIndexed has a base vertex, drawIndexedInstanced
     * adds an instance count and base instance, and drawIndexedBase takes both base vertex and
     * base instance.
     */
    void drawIndexed(@NotNull PrimitiveType primitive, int indexCount, int indexOffset, int baseVertex);

    void drawInstancedOffset(@NotNull PrimitiveType primitive, int vertexCount, int instanceCount, int firstVertex, int baseInstance);

    void drawIndexedInstanced(@NotNull PrimitiveType primitive, int indexCount, int instanceCount, int indexOffset, int baseInstance);

    void drawIndexedBase(@NotNull PrimitiveType primitive, int indexCount, int instanceCount, int indexOffset, int baseVertex, int baseInstance);

    void setViewport(int x, int y, int width, int height);

    void clearAttachment(int bufferIndex, int x, int y, int z, float r, float g);

    void setScissor(int x, int y, int width, int height);

    void setDepthTest(boolean enable);

    void endFrame();
}
