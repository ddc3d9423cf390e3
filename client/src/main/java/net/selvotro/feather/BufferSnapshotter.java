/*
 * Copies GPU buffer contents into a fixed-size arena and returns a GlBufferView onto each copy.
 * Every capture overload reduces its input to a source buffer id, offset and length and passes
 * them to copyRange. copyRange takes space from the arena and runs a GL buffer-to-buffer copy
 * while preserving the caller's copy-read and copy-write bindings. Views hold their data until
 * reset, after which later captures reuse the same storage.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.EnumSet;

import net.minecraft.class_10859;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL31;

/**
 * Captures copies of GPU buffer contents into a fixed-size arena.
 */
public class BufferSnapshotter implements AutoCloseable {


    private final BufferArena arena;
    private final StateManager stateTracker;

    public BufferSnapshotter(StateManager stateTracker, long size) {
        this.stateTracker = stateTracker;
        // Each snapshot starts at a multiple of 256 bytes. For example, after a 100-byte capture
        // at offset 0, the next capture starts at 256.
        this.arena = new BufferArena(
                stateTracker,
                BufferTarget.COPY_WRITE_BUFFER,
                size,
                EnumSet.of(BufferStorageFlag.DYNAMIC_STORAGE),
                256
        );
    }

    public GlBufferView capture(GpuBuffer buffer) {
        // Only class_10859 buffers are accepted, and their field_57842 serves as the source buffer
        // id.
        if (!(buffer instanceof class_10859 glBuffer)) {
            throw new IllegalArgumentException("Can only capture GlBuffer instances");
        }

        return copyRange(glBuffer.field_57842, 0, buffer.size());
    }

    public GlBufferView capture(GpuBufferSlice slice) {
        if (!(slice.buffer() instanceof class_10859 glBuffer)) {
            throw new IllegalArgumentException("Can only capture GlBuffer instances");
        }

        return copyRange(glBuffer.field_57842, slice.offset(), slice.length());
    }

    public GlBufferView capture(GlBuffer buffer) {
        return copyRange(buffer.getId(), 0, buffer.getSize());
    }

    public GlBufferView capture(GlBufferView view) {
        return copyRange(view.getBuffer().getId(), view.getOffset(), view.getLength());
    }

    private GlBufferView copyRange(int sourceId, long sourceOffset, long length) {
        // Allocation comes first, so an arena overflow throws OutOfMemoryError before any binding
        // is touched.
        GlBufferView view = arena.allocate(length);

        stateTracker.saveBufferBinding(BufferTarget.COPY_READ_BUFFER);
        stateTracker.saveBufferBinding(BufferTarget.COPY_WRITE_BUFFER);
        GL15.glBindBuffer(BufferTarget.COPY_READ_BUFFER.getTarget(), sourceId);
        GL15.glBindBuffer(BufferTarget.COPY_WRITE_BUFFER.getTarget(), view.getBuffer().getId());
        GL31.glCopyBufferSubData(BufferTarget.COPY_READ_BUFFER.getTarget(), BufferTarget.COPY_WRITE_BUFFER.getTarget(), sourceOffset, view.getOffset(), length);
        // Bindings are restored in the reverse of the order in which they were saved.
        stateTracker.restoreBufferBinding(BufferTarget.COPY_WRITE_BUFFER);
        stateTracker.restoreBufferBinding(BufferTarget.COPY_READ_BUFFER);

        return view;
    }

    /**
     * Rewinds the snapshot storage so it can be reused.
     */
    public void reset() {
        arena.reset();
    }

    @Override
    public void close() {
        arena.close();
    }
}
