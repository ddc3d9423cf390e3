/*
 * Implements buffer operations with ARB_direct_state_access calls that address the buffer by name.
 * No buffer is bound, and every method ignores its context and target arguments. GlCompatBridge
 * selects this class when the driver lists GL_ARB_direct_state_access.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL15;

public class GlDsaBufferBackend implements GlBufferBackend {

    @Override
    public int createBuffer() {
        // Unlike glGenBuffers, glCreateBuffers returns a name that already has a buffer object
        // behind it. That is why the named calls below can work on it without a first bind.
        return ARBDirectStateAccess.glCreateBuffers();
    }

    @Override
    public void createBuffers(IntBuffer buffers) {
        ARBDirectStateAccess.glCreateBuffers(buffers);
    }

    @Override
    public void deleteBuffer(int buffer) {
        // There is no named delete call, so the GL15 function is used; it also works on names.
        GL15.glDeleteBuffers(buffer);
    }

    @Override
    public void deleteBuffers(IntBuffer buffers) {
        GL15.glDeleteBuffers(buffers);
    }

    @Override
    public void storage(RenderPassContext context, BufferTarget target, int buffer, ByteBuffer data, int flags) {
        // Storage from glNamedBufferStorage is immutable: a later storage or data call on the same
        // buffer makes GL report an error. data alone may be called repeatedly to reallocate.
        ARBDirectStateAccess.glNamedBufferStorage(buffer, data, flags);
    }

    @Override
    public void storage(RenderPassContext context, BufferTarget target, int buffer, long size, int flags) {
        ARBDirectStateAccess.glNamedBufferStorage(buffer, size, flags);
    }

    @Override
    public void data(RenderPassContext context, BufferTarget target, int buffer, ByteBuffer data, int usage) {
        ARBDirectStateAccess.glNamedBufferData(buffer, data, usage);
    }

    @Override
    public void data(RenderPassContext context, BufferTarget target, int buffer, long size, int usage) {
        ARBDirectStateAccess.glNamedBufferData(buffer, size, usage);
    }

    @Override
    public void subData(RenderPassContext context, BufferTarget target, int buffer, long offset, ByteBuffer data) {
        ARBDirectStateAccess.glNamedBufferSubData(buffer, offset, data);
    }

    @Override
    public ByteBuffer map(RenderPassContext context, BufferTarget target, int buffer, int access) {
        return ARBDirectStateAccess.glMapNamedBuffer(buffer, access);
    }

    @Override
    public ByteBuffer mapRange(RenderPassContext context, BufferTarget target, int buffer, long offset, long length, int access) {
        // offset and length are in bytes, and the returned ByteBuffer covers only that range.
        return ARBDirectStateAccess.glMapNamedBufferRange(buffer, offset, length, access);
    }

    @Override
    public void flushMappedRange(RenderPassContext context, BufferTarget target, int buffer, long offset, long length) {
        // offset is measured from the start of the mapped range, not the buffer. GL expects the
        // range to have been mapped with the explicit-flush access bit.
        ARBDirectStateAccess.glFlushMappedNamedBufferRange(buffer, offset, length);
    }

    @Override
    public void unmap(RenderPassContext context, BufferTarget target, int buffer) {
        // The boolean returned by glUnmapNamedBuffer is discarded.
        ARBDirectStateAccess.glUnmapNamedBuffer(buffer);
    }
}
