/*
 * Hands out writable ByteBuffer regions of one GL buffer in ring order and copies from that buffer
 * into others on the GPU. When persistent mapping is both requested and supported, the whole
 * buffer is mapped once and each allocation is a slice of that mapping. Otherwise each allocation
 * maps its own range unsynchronized. Offsets wrap to the start when a request does not fit, so
 * earlier regions get reused.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

public class StreamingBuffer implements AutoCloseable {


    private final GlBuffer storage;
    private final ByteBuffer mappedBuffer;
    private final long size;
    private final boolean persistent;
    private long offset = 0;


    public StreamingBuffer(StateManager state, long size, EnumSet<BufferStorageFlag> flags) {
        this.size = size;
        this.storage = GlBuffer.create(state, BufferTarget.COPY_WRITE_BUFFER, size, flags, null);
        // Persistent mapping needs both ARB_buffer_storage support and the MAP_PERSISTENT flag. If
        // either is missing, mappedBuffer stays null.
        this.persistent = GL.getCapabilities().GL_ARB_buffer_storage && flags.contains(
                BufferStorageFlag.MAP_PERSISTENT);

        if (persistent) {
            int access =
                    BufferStorageFlag.MAP_WRITE.getGlEnum() | BufferStorageFlag.MAP_PERSISTENT.getGlEnum();
            int coherent =
                    flags.contains(BufferStorageFlag.MAP_COHERENT) ? BufferStorageFlag.MAP_COHERENT.getGlEnum() : 0;

            this.mappedBuffer = storage.map(state, access | coherent);
        } else {
            this.mappedBuffer = null;
        }
    }

    public ByteBuffer allocate(int length) {
        if (length > size) {
            throw new IllegalArgumentException("Allocation too large");
        }
        // Wraps instead of failing. With size 1024, offset 900 and length 200, the end of 1100
        // exceeds 1024, so the region returned runs from 0 to 200 and offset becomes 200.
        if (offset + length > size) {
            offset = 0;
        }

        if (persistent) {
            // duplicate leaves the shared mapping's position and limit unchanged. Offsets are cast
            // to int, so the mapping is addressed within int range.
            var buf = mappedBuffer.duplicate().position((int) offset).limit((int) (offset + length)).slice();
            offset += length;
            return buf;
        } else {
            // Maps through DefaultStateManager.DEFAULT_INSTANCE, not through the state given to
            // the constructor.
            var buf = storage.mapRange(DefaultStateManager.DEFAULT_INSTANCE, offset, length,
                    GL30.GL_MAP_WRITE_BIT | GL30.GL_MAP_UNSYNCHRONIZED_BIT);
            offset += length;
            return buf;
        }
    }

    public void copyTo(StateManager state, GlBuffer dst, long dstOffset, long srcOffset, long length) {
        // Saves and binds the read binding, then the write binding, and restores them in reverse
        // order after the copy. srcOffset is a position inside this buffer's storage.
        state.saveBufferBinding(BufferTarget.COPY_READ_BUFFER);
        GL15.glBindBuffer(BufferTarget.COPY_READ_BUFFER.getTarget(), storage.getId());
        state.saveBufferBinding(BufferTarget.COPY_WRITE_BUFFER);
        GL15.glBindBuffer(BufferTarget.COPY_WRITE_BUFFER.getTarget(), dst.getId());
        GL31.glCopyBufferSubData(
                BufferTarget.COPY_READ_BUFFER.getTarget(),
                BufferTarget.COPY_WRITE_BUFFER.getTarget(),
                srcOffset,
                dstOffset,
                length
        );
        state.restoreBufferBinding(BufferTarget.COPY_WRITE_BUFFER);
        state.restoreBufferBinding(BufferTarget.COPY_READ_BUFFER);
    }

    public void reset() {
        offset = 0;
    }

    @Override
    public void close() {
        this.storage.close();
    }
}
