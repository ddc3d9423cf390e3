/*
 * Implements GlBufferOperations with direct LWJGL calls from the GL30C and GL31C classes, plus
 * glBufferStorage from the ARB extension. The constructor flag decides whether the allocating
 * methods issue glBufferStorage, and it is also what isPersistentMapped reports. bindIndexed and
 * unbindIndexed share state through the GlStateSnapshot: the first records the target's current
 * binding before binding the new buffer, and the second restores it. They must therefore be called
 * in pairs on the same target.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.ARBBufferStorage;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;

public class GlBufferBackend2 implements GlBufferOperations {
    /**
     * Fixed at construction. When it is false, bufferData and bufferAllocate make no GL call.
     */
    private final boolean storageSupported;

    public GlBufferBackend2(boolean storageSupported) {
        this.storageSupported = storageSupported;
    }

    @Override
    public int getBufferId() {
        // Creates one buffer name per call through glGenBuffers and returns it.
        return GL31C.glGenBuffers();
    }

    @Override
    public void genBuffers(IntBuffer buffers) {
        GL31C.glGenBuffers(buffers);
    }

    @Override
    public void bindBuffer(int buffer) {
        GL31C.glDeleteBuffers(buffer);
    }

    @Override
    public void deleteBuffers(IntBuffer buffers) {
        GL31C.glDeleteBuffers(buffers);
    }

    @Override
    public void bindIndexed(GlStateSnapshot gl, int target, int index) {
        // The binding has to be saved before the bind. If the bind came first, the snapshot would
        // record the new buffer and unbindIndexed could not return to the earlier one.
        gl.saveBufferBinding(target);
        GL31C.glBindBuffer(target, index);
    }

    @Override
    public void unbindIndexed(GlStateSnapshot gl, int target) {
        gl.resetBufferBinding(target);
    }

    @Override
    public void bufferData(int target, int data, ByteBuffer buffer, int usage) {
        if (this.storageSupported) {
            ARBBufferStorage.glBufferStorage(target, buffer, usage);
        }
    }

    @Override
    public void bufferAllocate(int target, int data, long size, int usage) {
        if (this.storageSupported) {
            ARBBufferStorage.glBufferStorage(target, size, usage);
        }
    }

    @Override
    public void bufferSubData(int target, int offset, ByteBuffer buffer, int usage) {
        GL31C.glBufferData(target, buffer, usage);
    }

    @Override
    public void bufferSubAllocate(int target, int offset, long size, int usage) {
        GL31C.glBufferData(target, size, usage);
    }

    @Override
    public void mapRangeCopy(int target, int offset, long addr, long pointer, long size) {
        GL31C.nglBufferSubData(target, addr, size, pointer);
    }

    @Override
    public ByteBuffer mapRange(int target, int offset, long off, long len, int access, @Nullable ByteBuffer oldBuffer) {
        // LWJGL can hand back oldBuffer itself when it already wraps the mapped address with the
        // same length, which avoids allocating a new ByteBuffer wrapper for each map.
        return GL30C.glMapBufferRange(target, off, len, access, oldBuffer);
    }

    @Override
    public long mapRangeLong(int target, int offset, long off, long len, int access) {
        // Returns the raw mapped address as a long rather than a ByteBuffer, for callers that
        // write through pointers. A zero address means the mapping failed.
        return GL31C.nglMapBufferRange(target, off, len, access);
    }

    @Override
    public void flushRange(int target, int offset, long off, long len) {
        // Only meaningful for ranges mapped with explicit flushing, and off and len are measured
        // from the start of the mapped range, not from the start of the buffer.
        GL30C.glFlushMappedBufferRange(target, off, len);
    }

    @Override
    public void invalidateRange(int target, int offset) {
        GL31C.glUnmapBuffer(target);
    }

    @Override
    public void copyRange(int source, int destination, long sourceOffset, long destinationOffset, long size) {
        // 36662 = GL_COPY_READ_BUFFER, 36663 = GL_COPY_WRITE_BUFFER
        GL31C.glCopyBufferSubData(GL31C.GL_COPY_READ_BUFFER, GL31C.GL_COPY_WRITE_BUFFER, sourceOffset, destinationOffset, size);
    }

    @Override
    public int clientWaitSync(int target, int condition, int flags) {
        return GL31C.glGetBufferParameteri(target, flags);
    }

    @Override
    public boolean isPersistentMapped() {
        return this.storageSupported;
    }
}
