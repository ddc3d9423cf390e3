package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import static org.lwjgl.opengl.GL15.*;

/**
 * Owns one vertex buffer and one index buffer created on construction; subclasses define the
 * attributes and what is drawn.
 */
public abstract class MeshBuffer {

    protected final VertexArrayBackend vertexArray;
    protected final int vertexArrayId;
    protected final int vertexBufferId;
    protected final int indexBufferId;
    protected final VertexBuilder bufferState;

    public MeshBuffer() {
        bufferState = new VertexBuilder();

        vertexArray = GlCompatBridge.getInstance().getVertexArrayBackend();

        // The caller's bindings are saved here and restored at the end, so building a mesh leaves
        // outside state unchanged.
        DefaultStateManager.DEFAULT_INSTANCE.saveVertexArrayBinding();
        DefaultStateManager.DEFAULT_INSTANCE.saveArrayBufferBinding();

        vertexArrayId = vertexArray.createVertexArray();
        vertexBufferId = glGenBuffers();
        indexBufferId = glGenBuffers();

        vertexArray.bindVertexArray(vertexArrayId);
        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        // Runs while vertexBufferId is bound to GL_ARRAY_BUFFER; OpenGL attribute pointers take
        // the buffer bound at call time.
        setupAttributes();
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

        DefaultStateManager.DEFAULT_INSTANCE.restoreVertexArrayBinding();
        DefaultStateManager.DEFAULT_INSTANCE.restoreArrayBufferBinding();
    }

    public void uploadIndices(IntBuffer indices, int usage) {
        DefaultStateManager.DEFAULT_INSTANCE.saveElementBufferBinding();

        // LWJGL uploads from position to limit, so rewinding sends the whole buffer from index 0.
        indices.rewind();

        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices, usage);

        DefaultStateManager.DEFAULT_INSTANCE.restoreElementBufferBinding();
    }

    public void uploadIndices(ShortBuffer indices, int usage) {
        DefaultStateManager.DEFAULT_INSTANCE.saveElementBufferBinding();

        indices.rewind();

        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices, usage);

        DefaultStateManager.DEFAULT_INSTANCE.restoreElementBufferBinding();
    }

    public void uploadVertices(ByteBuffer buffer, int usage) {
        DefaultStateManager.DEFAULT_INSTANCE.saveArrayBufferBinding();

        buffer.rewind();

        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        glBufferData(GL_ARRAY_BUFFER, buffer, usage);

        DefaultStateManager.DEFAULT_INSTANCE.restoreArrayBufferBinding();
    }

    public void allocateVertices(int capacity, int usage) {
        DefaultStateManager.DEFAULT_INSTANCE.saveArrayBufferBinding();

        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        // Reserves capacity bytes without data; the contents stay undefined until written.
        glBufferData(GL_ARRAY_BUFFER, capacity, usage);

        DefaultStateManager.DEFAULT_INSTANCE.restoreArrayBufferBinding();
    }

    protected abstract void reset();
    /**
     * Called by {@link #render} between the start and the end of the pass.
     */
    protected abstract void fillMesh(RenderPipeline3 pipeline);

    /**
     * Setup attributes
     */
    protected abstract void setupAttributes();

    public void render(RenderPipeline3 pipeline, ShaderProgramData shaderProgram) {
        DefaultStateManager.DEFAULT_INSTANCE.saveVertexArrayBinding();

        vertexArray.bindVertexArray(vertexArrayId);

        // pushGroup and popGroup must stay paired around the pass.
        DebugMarkers.pushGroup("Mesh");

        RenderTypeDrawer.renderWithProgram(pipeline, shaderProgram);

        // Must run between renderPass and endPass.
        fillMesh(pipeline);

        RenderTypeDrawer.restoreState(pipeline, shaderProgram);

        DebugMarkers.popGroup();

        DefaultStateManager.DEFAULT_INSTANCE.restoreVertexArrayBinding();
    }
}
