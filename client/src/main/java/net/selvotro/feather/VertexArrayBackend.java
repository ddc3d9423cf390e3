/*
 * Declares vertex array operations, covering attribute pointers and formats, vertex and element
 * buffer binding, divisors and enable state, each addressed by vertex array name. GlCompatBridge
 * supplies ArbVertexArrayBackend, GlVaoBackend or VertexArrayTracker depending on extensions and
 * version.
 */
package net.selvotro.feather;

public interface VertexArrayBackend {

    int createVertexArray();

    void bindVertexArray(int vertexArray);

    void deleteVertexArray(int vertexArray);

    void setAttribPointer(RenderStateListener listener, int vertexArray, int index, int size, long pointer, int type);

    void enableAttribArray(RenderStateListener listener, int vertexArray, int index);

    void setAttribFormat(RenderStateListener listener, int vertexArray, int index, int size, int type, boolean normalized, int relativeoffset);

    void setVertexBuffer(RenderStateListener listener, int vertexArray, int bindingIndex, int buffer, int offset, int stride);

    void setElementBuffer(RenderStateListener listener, int vertexArray, int buffer, int offset);

    void disableAttribArray(RenderStateListener listener, int vertexArray, int index);

    void setAttribDivisor(RenderStateListener listener, int vertexArray, int divisor);

    void setAttribBinding(RenderStateListener listener, int vertexArray, int attribIndex, int bindingIndex);

}
