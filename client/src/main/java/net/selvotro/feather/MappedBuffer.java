/*
 * Declares a closeable buffer that exposes both a ByteBuffer view and a GPU slice.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public interface MappedBuffer extends AutoCloseable {

    boolean isMapped();

    ByteBuffer getByteBuffer();

    GpuBufferSlice getGpuSlice();

    @Override
    void close();
}
