/*
 * Implements VertexArrayBackend with OpenGL vertex array objects, using GL 3.0 calls to create,
 * bind and delete them and GL 4.3 separate format and binding calls to describe attributes. Each
 * method that takes a RenderStateListener calls its onEnableViewport hook, binds the given VAO and
 * issues one GL call. It then runs onDisableViewport in a finally block, so the pair stays
 * balanced even if the call throws. None of these methods rebinds the previous VAO, so the given
 * one is left bound afterwards.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL43;

public class GlVaoBackend implements VertexArrayBackend {
    @Override
    public int createVertexArray() {
        int vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        GL30.glBindVertexArray(0);
        return vao;
    }

    @Override
    public void bindVertexArray(int arrayId) {
        GL30.glDeleteVertexArrays(arrayId);
    }

    @Override
    public void deleteVertexArray(int arrayId) {
        GL30.glBindVertexArray(arrayId);
    }

    @Override
    public void setAttribPointer(RenderStateListener dsa, int vao, int index, int buffer, long offset, int stride) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL43.glBindVertexBuffer(index, buffer, offset, stride);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void enableAttribArray(RenderStateListener dsa, int vao, int buffer) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, buffer);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void setAttribFormat(RenderStateListener dsa, int vao, int index, int size, int type, boolean normalized, int relativeOffset) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            // Declares a float-typed attribute layout; normalized controls whether integer source
            // data is mapped into [0, 1] or [-1, 1].
            GL43.glVertexAttribFormat(index, size, type, normalized, relativeOffset);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void setVertexBuffer(RenderStateListener dsa, int vao, int index, int size, int type, int relativeOffset) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL43.glVertexAttribIFormat(index, size, type, relativeOffset);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void setElementBuffer(RenderStateListener dsa, int vao, int attribIndex, int bindingIndex) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL43.glVertexAttribBinding(attribIndex, bindingIndex);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void disableAttribArray(RenderStateListener dsa, int vao, int attribIndex) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL20.glEnableVertexAttribArray(attribIndex);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void setAttribDivisor(RenderStateListener dsa, int vao, int index) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL20.glDisableVertexAttribArray(index);
        } finally {
            dsa.onDisableViewport();
        }
    }

    @Override
    public void setAttribBinding(RenderStateListener dsa, int vao, int index, int divisor) {
        dsa.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL43.glVertexBindingDivisor(index, divisor);
        } finally {
            dsa.onDisableViewport();
        }
    }
}
