package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL42;

/**
 * Command context implementation issuing OpenGL draw calls.
 *
 * <p>Delegates to {@link GlRhiVertexDeclaration} for VAO/VBO/EBO management.
 * This class only tracks currently bound state and forwards draw calls to OpenGL.</p>
 */
@FeatureFlag
public class GlRhiCommandContext implements RenderCommands {
    private static final NamedPreconditions LOGGER = PreconditionsFactory.assertThat("GlRhiCommandContext");
    private final RenderStateListener stateManager;

    @Nullable
    private GlRhiVertexDeclaration vertexDeclaration;

    @Nullable
    private RhiBuffer indexBuffer;

    @Nullable
    private IndexType indexFormat;
    private long indexOffset;


    /**
     * Creates a command context bound to the specified state manager.
     *
     * @param stateManager caller's state manager (non-null)
     */
    public GlRhiCommandContext(@NotNull RenderStateListener stateManager) {
        this.stateManager = stateManager;
    }

    // ==================== PIPELINE STATE ====================

    /**
     * Sets the active vertex declaration.
     *
     * <p>Binds the VAO if it differs from the currently bound one.</p>
     *
     * @param declaration vertex declaration to use (non-null, must be valid)
     * @throws IllegalStateException    if declaration is disposed
     * @throws IllegalArgumentException if not a GlRhiVertexDeclaration
     */
    @Override
    public void bindPipeline(@NotNull RhiVertexArray declaration) {
        if (declaration == null) {
            LOGGER.throwIllegalArgument("declaration cannot be null");
        }
        if (!(declaration instanceof GlRhiVertexDeclaration)) {
            LOGGER.throwIllegalArgument("declaration must be GlRhiVertexDeclaration");
        }

        GlRhiVertexDeclaration glDeclaration = (GlRhiVertexDeclaration) declaration;
        if (!glDeclaration.isValid()) {
            LOGGER.throwIllegalStateFormat("cannot bind disposed declaration: {}", glDeclaration.getName());
        }

        // Identity comparison against the cached declaration skips a redundant VAO bind. The cache
        // is cleared only by reset and unbind.
        if (this.vertexDeclaration != glDeclaration) {
            glDeclaration.bind();
            this.vertexDeclaration = glDeclaration;
        }
    }

    /**
     * Binds a vertex buffer to the specified binding slot.
     *
     * @param binding binding point (>= 0)
     * @param buffer  vertex buffer (non-null)
     * @param offset  byte offset (>= 0)
     */
    @Override
    public void bindBuffer(int binding, @NotNull RhiBuffer buffer, long offset) {
        // Vertex buffers attach to the current declaration, so bindPipeline must come first.
        if (this.vertexDeclaration == null) {
            LOGGER.throwIllegalState("must set vertex declaration before binding buffers");
        }
        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }
        this.vertexDeclaration.bindVertexBuffer(binding, buffer, offset);
    }

    /**
     * Binds the index buffer with the specified format and offset.
     *
     * @param buffer index buffer (non-null)
     * @param format index format
     * @param offset byte offset (>= 0)
     */
    @Override
    public void bindBufferRange(@NotNull RhiBuffer buffer, @NotNull IndexType format, long offset) {
        if (this.vertexDeclaration == null) {
            LOGGER.throwIllegalState("must set vertex declaration before binding index buffer");
        }
        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }
        if (format == null) {
            LOGGER.throwIllegalArgument("format cannot be null");
        }

        // Index state is remembered for the indexed draws. Binding another declaration later does
        // not clear it.
        this.vertexDeclaration.bindIndexBuffer(buffer, format, offset);
        this.indexBuffer = buffer;
        this.indexFormat = format;
        this.indexOffset = offset;
    }

    // ==================== DRAW COMMANDS ====================

    /**
     * Issues a non-indexed draw call.
     *
     * @param primitiveType primitive topology
     * @param vertexCount   vertex count (> 0)
     * @param firstVertex   first vertex index (>= 0)
     * @throws IllegalStateException if no vertex declaration is bound
     */
    @MethodMarker
    @Override
    public void draw(@NotNull PrimitiveType primitiveType, int vertexCount, int firstVertex) {
        checkVertexDeclarationBound();
        // A count of zero or less is a no-op, but the state check above still throws when nothing
        // is bound.
        if (vertexCount <= 0) return;

        int glPrimitive = GlPrimitiveTypes.toGlPrimitive(primitiveType);
        GL11.glDrawArrays(glPrimitive, firstVertex, vertexCount);
    }

    /**
     * Issues an indexed draw call.
     *
     * @param primitiveType primitive topology
     * @param indexCount    index count (> 0)
     * @param firstIndex    first index element (>= 0)
     * @param baseVertex    base vertex offset (can be negative)
     * @throws IllegalStateException if no vertex declaration or index buffer is bound
     */
    @MethodMarker
    @Override
    public void drawInstanced(@NotNull PrimitiveType primitiveType, int indexCount, int firstIndex, int baseVertex) {
        checkVertexDeclarationBound();
        checkIndexBufferBound();
        if (indexCount <= 0) return;

        int glPrimitive = GlPrimitiveTypes.toGlPrimitive(primitiveType);
        int glIndexType = GlIndexTypes.toGlIndexType(this.indexFormat);
        // Byte offset of the first index. Example: offset 128, first index 10, 4-byte indices
        // gives 128 + 40 = 168. The long cast keeps the product from overflowing int.
        long indicesOffset = this.indexOffset + (long) firstIndex * this.indexFormat.getByteSize();

        // Runs before every indexed draw; the non-indexed draws never call it.
        if (vertexDeclaration != null) {
            vertexDeclaration.invalidate();
        }

        // A zero base vertex uses plain glDrawElements and avoids the GL 3.2 entry point.
        if (baseVertex != 0) {
            GL32.glDrawElementsBaseVertex(
                    glPrimitive, indexCount, glIndexType,
                    indicesOffset, baseVertex
            );
        } else {
            GL11.glDrawElements(glPrimitive, indexCount, glIndexType, indicesOffset);
        }
    }

    /**
     * Issues an instanced non-indexed draw call (baseInstance = 0).
     *
     * @param primitiveType primitive topology
     * @param vertexCount   vertex count per instance (> 0)
     * @param firstVertex   first vertex index (>= 0)
     * @param instanceCount number of instances (> 0)
     */
    @Override
    public void drawIndexed(@NotNull PrimitiveType primitiveType, int vertexCount, int firstVertex, int instanceCount) {
        drawInstancedOffset(primitiveType, vertexCount, firstVertex, instanceCount, 0);
    }

    /**
     * Issues an instanced non-indexed draw call with a base instance.
     *
     * @param primitiveType primitive topology
     * @param vertexCount   vertex count per instance (> 0)
     * @param firstVertex   first vertex index (>= 0)
     * @param instanceCount number of instances (> 0)
     * @param baseInstance  base instance offset (>= 0)
     */
    @MethodMarker
    @Override
    public void drawInstancedOffset(@NotNull PrimitiveType primitiveType, int vertexCount, int firstVertex, int instanceCount, int baseInstance) {
        checkVertexDeclarationBound();
        if (vertexCount <= 0 || instanceCount <= 0) return;

        int glPrimitive = GlPrimitiveTypes.toGlPrimitive(primitiveType);
        // A zero base instance uses the GL 3.1 call. A non-zero one needs the GL 4.2 base-instance
        // variant.
        if (baseInstance != 0) {
            GL42.glDrawArraysInstancedBaseInstance(glPrimitive, firstVertex, vertexCount, instanceCount, baseInstance);
        } else {
            GL31.glDrawArraysInstanced(glPrimitive, firstVertex, vertexCount, instanceCount);
        }
    }

    /**
     * Issues an instanced indexed draw call (baseInstance = 0).
     *
     * @param primitiveType primitive topology
     * @param indexCount    index count per instance (> 0)
     * @param firstIndex    first index element (>= 0)
     * @param baseVertex    base vertex offset
     * @param instanceCount number of instances (> 0)
     */
    @Override
    public void drawIndexedInstanced(@NotNull PrimitiveType primitiveType, int indexCount, int firstIndex, int baseVertex, int instanceCount) {
        drawIndexedBase(primitiveType, indexCount, firstIndex, baseVertex, instanceCount, 0);
    }

    /**
     * Issues the fully parameterized indexed instanced draw call.
     *
     * @param primitiveType primitive topology
     * @param indexCount    index count per instance (> 0)
     * @param firstIndex    first index element (>= 0)
     * @param baseVertex    base vertex offset
     * @param instanceCount number of instances (> 0)
     * @param baseInstance  base instance offset (>= 0)
     * @throws IllegalStateException if no vertex declaration or index buffer is bound
     */
    @MethodMarker
    @Override
    public void drawIndexedBase(@NotNull PrimitiveType primitiveType, int indexCount, int firstIndex, int baseVertex, int instanceCount, int baseInstance) {
        checkVertexDeclarationBound();
        checkIndexBufferBound();
        if (indexCount <= 0 || instanceCount <= 0) return;

        int glPrimitive = GlPrimitiveTypes.toGlPrimitive(primitiveType);
        int glIndexType = GlIndexTypes.toGlIndexType(this.indexFormat);
        long indicesOffset = this.indexOffset + (long) firstIndex * this.indexFormat.getByteSize();

        if (vertexDeclaration != null) {
            vertexDeclaration.invalidate();
        }

        // If either base is non-zero, the single GL 4.2 call carries both. Only when both are zero
        // is the GL 3.1 call used.
        if (baseVertex != 0 || baseInstance != 0) {
            GL42.glDrawElementsInstancedBaseVertexBaseInstance(
                    glPrimitive, indexCount, glIndexType,
                    indicesOffset, instanceCount, baseVertex, baseInstance
            );
        } else {
            GL31.glDrawElementsInstanced(
                    glPrimitive, indexCount, glIndexType, indicesOffset, instanceCount
            );
        }
    }

    @Override
    public void clearAttachment(int x, int y, int width, int height, float near, float far) {
        GL11.glViewport(x, y, width, height);
        GL11.glDepthRange(near, far);
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        GL11.glViewport(x, y, width, height);
    }

    @Override
    public void setScissor(int x, int y, int width, int height) {
        GL11.glScissor(x, y, width, height);
    }

    @Override
    public void setDepthTest(boolean enable) {
        if (enable) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        } else {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
    }

    @Override
    public void endFrame() {

    }

    /**
     * Clears only the cached state and makes no GL calls, so the next bindPipeline rebinds even
     * the same declaration.
     */
    public void reset() {
        this.vertexDeclaration = null;
        this.indexBuffer = null;
        this.indexFormat = null;
        this.indexOffset = 0;
    }

    /**
     * Unbinds the current vertex declaration (for cleanup between frames).
     */
    public void unbind() {
        // A disposed declaration is dropped without an unbind call.
        if (vertexDeclaration != null) {
            if (vertexDeclaration.isValid()) {
                vertexDeclaration.unbind();
            }
            vertexDeclaration = null;
        }
        this.indexBuffer = null;
        this.indexFormat = null;
        this.indexOffset = 0;
    }

    // ==================== INTERNAL ====================

    /**
     * Validates that a vertex declaration is currently bound.
     *
     * @throws IllegalStateException if no declaration is bound
     */
    private void checkVertexDeclarationBound() {
        if (this.vertexDeclaration == null) {
            LOGGER.throwIllegalState("no vertex declaration bound");
        }
    }

    /**
     * Validates that an index buffer is bound and still valid.
     *
     * @throws IllegalStateException if no index buffer is bound or it has been disposed
     */
    private void checkIndexBufferBound() {
        // bindBufferRange always sets both fields together.
        if (this.indexBuffer == null || this.indexFormat == null) {
            LOGGER.throwIllegalState("no index buffer bound");
        }
        // Checked at draw time because the buffer may be disposed after it was bound.
        if (!this.indexBuffer.isValid()) {
            LOGGER.throwIllegalState("bound index buffer has been disposed");
        }
    }
}
