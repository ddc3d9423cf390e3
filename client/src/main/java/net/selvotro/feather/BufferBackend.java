/*
 * Declares buffer object operations, from creation and deletion through data upload and mapping,
 * each addressed by buffer name. GlCompatBridge supplies either DsaBufferBackend or
 * LegacyBufferBackend. The target and listener are passed with every data call so the bind-based
 * implementation can bind and report, while the named implementation ignores them.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public interface BufferBackend {

    int createBuffer();

    void createBuffers(IntBuffer buffers);

    void deleteBuffer(int buffer);

    void deleteBuffers(IntBuffer buffers);

    /**
     * In DsaBufferBackend, storeData and allocateData create storage whose size is fixed, while
     * setData and setDataSize reallocate the whole store on each call.
     */
    void storeData(RenderStateListener listener, BufferTarget target, int buffer, ByteBuffer data, int usage);

    void allocateData(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage);

    void setData(RenderStateListener listener, BufferTarget target, int buffer, ByteBuffer data, int usage);

    void setDataSize(RenderStateListener listener, BufferTarget target, int buffer, long size, int usage);

    void updateData(RenderStateListener listener, BufferTarget target, int buffer, long offset, ByteBuffer data);

    ByteBuffer mapBuffer(RenderStateListener listener, BufferTarget target, int buffer, int access);

    ByteBuffer mapBufferRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length, int access);

    void flushMappedRange(RenderStateListener listener, BufferTarget target, int buffer, long offset, long length);

    void unmapBuffer(RenderStateListener listener, BufferTarget target, int buffer);

}
