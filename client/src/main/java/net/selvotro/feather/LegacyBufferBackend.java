/*
 * Implements BufferBackend for contexts without direct state access. Each data or mapping call
 * binds the buffer to its target's binding point, issues the bind-based GL15 or GL30 call, then
 * tells the listener the bind is over. unbindBuffer issues no GL call, so this class does not
 * restore the previous binding itself. Creation and deletion need no binding and skip the
 * listener.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class LegacyBufferBackend implements BufferBackend {

    @Override
    public int createBuffer() {
        // glGenBuffers only reserves a name; the object comes into being on its first bind, which
        // every data call here performs.
        return GL15.glGenBuffers();
    }

    @Override
    public void createBuffers(IntBuffer buffers) {
        GL15.glGenBuffers(buffers);
    }

    @Override
    public void deleteBuffer(int buffer) {
        GL15.glDeleteBuffers(buffer);
    }

    @Override
    public void deleteBuffers(IntBuffer buffers) {
        GL15.glDeleteBuffers(buffers);
    }

    @Override
    public void storeData(RenderStateListener listener, BufferTarget target, int buffer, ByteBuffer data, int usage) {
        // usage is not forwarded here: glBufferData receives GL_DYNAMIC_DRAW, and the store stays
        // resizable by later calls, unlike the DSA storage path.
        bindBuffer(listener, target, buffer);
        GL15.glBufferData(target.getTarget(), data, GL15.GL_DYNAMIC_DRAW);
        unbindBuffer(listener, target);
    }

    @Override
    public void allocateData(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage) {
        bindBuffer(listener, target, buffer);
        // Reserves size bytes with undefined contents, again with GL_DYNAMIC_DRAW in place of
        // usage.
        GL15.glBufferData(target.getTarget(), size, GL15.GL_DYNAMIC_DRAW);
        unbindBuffer(listener, target);
    }

    @Override
    public void setData(RenderStateListener listener, BufferTarget target, int buffer, ByteBuffer data, int usage) {
        bindBuffer(listener, target, buffer);
        // Forwards the caller's usage; that is the only way this differs from storeData here.
        GL15.glBufferData(target.getTarget(), data, usage);
        unbindBuffer(listener, target);
    }

    @Override
    public void setDataSize(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage) {
        bindBuffer(listener, target, buffer);
        GL15.glBufferData(target.getTarget(), size, usage);
        unbindBuffer(listener, target);
    }

    @Override
    public void updateData(RenderStateListener listener, BufferTarget target, int buffer, long offset, ByteBuffer data) {
        bindBuffer(listener, target, buffer);
        // glBufferSubData writes to whatever buffer is bound at the target, so the bind must come
        // first. offset plus the remaining bytes of data must fit inside the store.
        GL15.glBufferSubData(target.getTarget(), offset, data);
        unbindBuffer(listener, target);
    }

    @Override
    public ByteBuffer mapBuffer(RenderStateListener listener, BufferTarget target, int buffer, int access) {
        bindBuffer(listener, target, buffer);
        // The mapping outlives this call and stays valid until unmapBuffer for the same buffer,
        // even though the listener is told the bind has ended.
        ByteBuffer result = GL15.glMapBuffer(target.getTarget(), access);
        unbindBuffer(listener, target);
        return result;
    }

    @Override
    public ByteBuffer mapBufferRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length, int access) {
        bindBuffer(listener, target, buffer);
        // offset and length are in bytes, and the returned buffer covers only that range of the
        // store.
        ByteBuffer buf = GL30.glMapBufferRange(target.getTarget(), offset, length, access);
        unbindBuffer(listener, target);
        return buf;
    }

    @Override
    public void flushMappedRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length) {
        bindBuffer(listener, target, buffer);
        GL30.glFlushMappedBufferRange(target.getTarget(), offset, length);
        unbindBuffer(listener, target);
    }

    @Override
    public void unmapBuffer(RenderStateListener listener, BufferTarget target, int buffer) {
        bindBuffer(listener, target, buffer);
        // The boolean result of glUnmapBuffer is not passed back to the caller.
        GL15.glUnmapBuffer(target.getTarget());
        unbindBuffer(listener, target);
    }

    /**
     * onBindShader runs before the binding changes, so the listener still sees the prior
     * binding in place.
     */
    private static void bindBuffer(RenderStateListener listener, BufferTarget target, int buffer) {
        listener.onBindShader(target);
        GL15.glBindBuffer(target.getTarget(), buffer);
    }

    /**
     * Only notifies the listener; no glBindBuffer(target, 0) is issued.
     */
    private static void unbindBuffer(RenderStateListener listener, BufferTarget target) {
        listener.onUnbindShader(target);
    }

}
