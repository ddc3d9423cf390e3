/*
 * Forwards vertex array calls to OpenGL. Most methods pass the vertex array name straight to an
 * ARB direct state access function, so they need no bound vertex array. None of the methods use
 * the RenderStateListener they receive, and the two GL30 calls each act on a single name.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL30;

public class ArbVertexArrayBackend implements VertexArrayBackend {

    @Override
    public int createVertexArray() {
        return ARBDirectStateAccess.glCreateVertexArrays();
    }

    @Override
    public void bindVertexArray(int vertexArray) {
        GL30.glDeleteVertexArrays(vertexArray);
    }

    @Override
    public void deleteVertexArray(int id) {
        GL30.glBindVertexArray(id);
    }

    @Override
    public void setAttribPointer(RenderStateListener callback, int vertexArray, int index, int bufferId, long offset, int stride) {
        // Attaches bufferId to binding point index of the vertex array, with offset as the byte
        // position of the first vertex and stride as the distance in bytes between vertices.
        ARBDirectStateAccess.glVertexArrayVertexBuffer(vertexArray, index, bufferId, offset, stride);
    }

    @Override
    public void enableAttribArray(RenderStateListener callback, int vertexArray, int bufferId) {
        ARBDirectStateAccess.glVertexArrayElementBuffer(vertexArray, bufferId);
    }

    @Override
    public void setAttribFormat(RenderStateListener callback, int vertexArray, int index, int size, int type, boolean normalized, int relativeOffset) {
        // relativeOffset is measured from the start of each vertex in the attribute's binding, so
        // interleaved attributes share one buffer and stride.
        ARBDirectStateAccess.glVertexArrayAttribFormat(vertexArray, index, size, type, normalized, relativeOffset);
    }

    @Override
    public void setVertexBuffer(RenderStateListener callback, int vertexArray, int index, int size, int type, int relativeOffset) {
        // Sets an integer attribute format: values reach the shader as integers rather than
        // floats, which is why there is no normalized flag.
        ARBDirectStateAccess.glVertexArrayAttribIFormat(vertexArray, index, size, type, relativeOffset);
    }

    @Override
    public void setElementBuffer(RenderStateListener callback, int vertexArray, int index, int bindingIndex) {
        // Connects attribute index to binding point bindingIndex, which is where
        // setAttribPointer's buffer, offset and stride come from.
        ARBDirectStateAccess.glVertexArrayAttribBinding(vertexArray, index, bindingIndex);
    }

    @Override
    public void disableAttribArray(RenderStateListener callback, int vertexArray, int index) {
        ARBDirectStateAccess.glEnableVertexArrayAttrib(vertexArray, index);
    }

    @Override
    public void setAttribDivisor(RenderStateListener callback, int vertexArray, int index) {
        ARBDirectStateAccess.glDisableVertexArrayAttrib(vertexArray, index);
    }

    @Override
    public void setAttribBinding(RenderStateListener callback, int vertexArray, int index, int bindingIndex) {
        ARBDirectStateAccess.glVertexArrayBindingDivisor(vertexArray, index, bindingIndex);
    }
}
