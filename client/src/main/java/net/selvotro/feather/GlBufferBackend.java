/*
 * Buffer-object operations behind GlCompatBridge. Every data method receives the context, the
 * target and the buffer name, and each implementation uses only what it needs; GlDsaBufferBackend
 * works on the name alone.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public interface GlBufferBackend {

    int createBuffer();

    void createBuffers(IntBuffer buffers);

    void deleteBuffer(int buffer);

    void deleteBuffers(IntBuffer buffers);

    /**
     * storage takes allocation flags and data takes a usage value. The ByteBuffer overloads size
     * the buffer from the data, and the long overloads allocate size bytes with no contents.
     */
    void storage(RenderPassContext context, BufferTarget target, int buffer, ByteBuffer data, int flags);

    void storage(RenderPassContext context, BufferTarget target, int buffer, long size, int flags);

    void data(RenderPassContext context, BufferTarget target, int buffer, ByteBuffer data, int usage);

    void data(RenderPassContext context, BufferTarget target, int buffer, long size, int usage);

    void subData(RenderPassContext context, BufferTarget target, int buffer, long offset, ByteBuffer data);

    ByteBuffer map(RenderPassContext context, BufferTarget target, int buffer, int access);

    ByteBuffer mapRange(RenderPassContext context, BufferTarget target, int buffer, long offset, long length, int access);

    void flushMappedRange(RenderPassContext context, BufferTarget target, int buffer, long offset, long length);

    void unmap(RenderPassContext context, BufferTarget target, int buffer);
}
