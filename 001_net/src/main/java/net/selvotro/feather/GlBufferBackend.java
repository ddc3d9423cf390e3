/*
 * Implements BufferBackend with OpenGL direct-state-access calls from ARBDirectStateAccess, which
 * address a buffer by its id, so no method that receives a target passes it on. The
 * storageSupported flag chosen at construction gates immutable-storage allocation in bufferData
 * and bufferAllocate, and isPersistentMapped returns it unchanged.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL15;

public class GlBufferBackend implements BufferBackend {

    /**
     * Fixed at construction and returned by isPersistentMapped, so persistent mapping is reported
     * exactly when storage allocation is enabled.
     */
    private final boolean storageSupported;

    public GlBufferBackend(boolean storageSupported) {
        this.storageSupported = storageSupported;
    }

    @Override
    public int getBufferId() {
        // glCreateBuffers returns a new name that is already initialized as a buffer object, so
        // DSA calls can use it without binding it first.
        return ARBDirectStateAccess.glCreateBuffers();
    }

    @Override
    public void genBuffers(IntBuffer buffers) {
        ARBDirectStateAccess.glCreateBuffers(buffers);
    }

    @Override
    public void bindBuffer(int id) {
        GL15.glDeleteBuffers(id);
    }

    @Override
    public void deleteBuffers(IntBuffer buffers) {
        GL15.glDeleteBuffers(buffers);
    }

    @Override
    public void bindIndexed(GlStateSnapshot mgr, int target, int buffer) {
    }

    @Override
    public void unbindIndexed(GlStateSnapshot mgr, int target) {
    }

    @Override
    public void bufferData(int target, int id, ByteBuffer data, int usage) {
        if (storageSupported) {
            // glNamedBufferStorage creates immutable storage; the usage argument is passed as its
            // storage-flags bitfield.
            ARBDirectStateAccess.glNamedBufferStorage(id, data, usage);
        }
    }

    @Override
    public void bufferAllocate(int target, int id, long size, int usage) {
        if (storageSupported) {
            ARBDirectStateAccess.glNamedBufferStorage(id, size, usage);
        }
    }

    @Override
    public void bufferSubData(int target, int id, ByteBuffer data, int usage) {
        ARBDirectStateAccess.glNamedBufferData(id, data, usage);
    }

    @Override
    public void bufferSubAllocate(int target, int id, long size, int usage) {
        ARBDirectStateAccess.glNamedBufferData(id, size, usage);
    }

    @Override
    public void mapRangeCopy(int target, int id, long offset, long data, long length) {
        // data is a raw native address; the unchecked n-prefixed call uploads length bytes from it
        // into the buffer starting at offset.
        ARBDirectStateAccess.nglNamedBufferSubData(id, offset, length, data);
    }

    @Override
    public ByteBuffer mapRange(int target, int id, long offset, long length, int access, @Nullable ByteBuffer old) {
        // LWJGL may hand back old rather than a new ByteBuffer when old already wraps the same
        // address and length.
        return ARBDirectStateAccess.glMapNamedBufferRange(id, offset, length, access, old);
    }

    @Override
    public long mapRangeLong(int target, int id, long offset, long length, int access) {
        // Returns the mapping as a raw pointer instead of wrapping it in a ByteBuffer.
        return ARBDirectStateAccess.nglMapNamedBufferRange(id, offset, length, access);
    }

    @Override
    public void flushRange(int target, int id, long offset, long length) {
        // Only has effect on a range mapped with GL_MAP_FLUSH_EXPLICIT_BIT; offset is relative to
        // the start of the mapped range.
        ARBDirectStateAccess.glFlushMappedNamedBufferRange(id, offset, length);
    }

    @Override
    public void invalidateRange(int target, int id) {
        ARBDirectStateAccess.glUnmapNamedBuffer(id);
    }

    @Override
    public void copyRange(int readBuffer, int writeBuffer, long readOffset, long writeOffset, long size) {
        // Copies size bytes between the two buffers on the GPU side, without going through client
        // memory.
        ARBDirectStateAccess.glCopyNamedBufferSubData(readBuffer, writeBuffer, readOffset, writeOffset, size);
    }

    @Override
    public int clientWaitSync(int target, int id, int param) {
        return ARBDirectStateAccess.glGetNamedBufferParameteri(id, param);
    }

    @Override
    public boolean isPersistentMapped() {
        return storageSupported;
    }
}
