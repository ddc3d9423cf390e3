package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10865;
import net.minecraft.class_10874;

public class GlBufferView {

    private final GlBuffer buffer;
    private final long offset;
    private final long length;

    /**
     * The view may end exactly at the buffer size; only an end, offset plus length, beyond the
     * size is rejected.
     */
    public GlBufferView(final GlBuffer buffer, final long offset, final long length) {
        if (offset + length > buffer.getSize()) {
            throw new IllegalArgumentException("View range exceeds buffer size");
        }
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public GpuBufferSlice toGpuBufferSlice() {
        final class_10874 bufferManager = ((class_10865) RenderSystem.getDevice()).method_68401();
        // Each call wraps the buffer in a new GlGpuBuffer, and the offset and length are narrowed
        // to int for the slice.
        return new GpuBufferSlice(new GlGpuBuffer(this.buffer, bufferManager), (int) this.offset, (int) this.length);
    }

    public GlBuffer getBuffer() {
        return buffer;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

}
