/*
 * Implements BufferBackend with ARB_direct_state_access calls that take the buffer name directly,
 * so nothing is bound and the listener and target arguments are ignored. GlCompatBridge picks it
 * when the extension list reports GL_ARB_direct_state_access.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL15;

public class DsaBufferBackend implements BufferBackend {

    @Override
    public int createBuffer() {
        // The returned name already refers to a created object, unlike a name from glGenBuffers,
        // so the named calls below can use it before any bind.
        return ARBDirectStateAccess.glCreateBuffers();
    }

    @Override
    public void createBuffers(IntBuffer buffers) {
        ARBDirectStateAccess.glCreateBuffers(buffers);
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
        // glNamedBufferStorage fixes the buffer's size for its lifetime, so here usage is passed
        // as storage flags rather than as a usage hint.
        ARBDirectStateAccess.glNamedBufferStorage(buffer, data, usage);
    }

    @Override
    public void allocateData(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage) {
        ARBDirectStateAccess.glNamedBufferStorage(buffer, size, usage);
    }

    @Override
    public void setData(RenderStateListener listener, BufferTarget target, int buffer, ByteBuffer data, int usage) {
        // glNamedBufferData replaces the whole store on each call, so the size can change between
        // calls and usage is only a hint.
        ARBDirectStateAccess.glNamedBufferData(buffer, data, usage);
    }

    @Override
    public void setDataSize(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage) {
        ARBDirectStateAccess.glNamedBufferData(buffer, size, usage);
    }

    @Override
    public void updateData(RenderStateListener listener, BufferTarget target, int buffer, long offset, ByteBuffer data) {
        // Copies the remaining bytes of data into the buffer starting at offset; the store must
        // already hold at least offset plus that many bytes.
        ARBDirectStateAccess.glNamedBufferSubData(buffer, offset, data);
    }

    @Override
    public ByteBuffer mapBuffer(RenderStateListener listener, BufferTarget target, int buffer, int access) {
        return ARBDirectStateAccess.glMapNamedBuffer(buffer, access);
    }

    @Override
    public ByteBuffer mapBufferRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length, int access) {
        // The returned mapping stays valid until unmapBuffer is called for the same buffer. If
        // access asks for explicit flushing, written ranges must be passed to flushMappedRange
        // first.
        return ARBDirectStateAccess.glMapNamedBufferRange(buffer, offset, length, access);
    }

    @Override
    public void flushMappedRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length) {
        ARBDirectStateAccess.glFlushMappedNamedBufferRange(buffer, offset, length);
    }

    @Override
    public void unmapBuffer(RenderStateListener listener, BufferTarget target, int buffer) {
        ARBDirectStateAccess.glUnmapNamedBuffer(buffer);
    }

}
