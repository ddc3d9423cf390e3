package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10865;
import net.minecraft.class_10874;

/**
 * Lightweight RHI buffer view backed by a {@link GlRhiBuffer}.
 */
public final class GlRhiBufferView extends BufferView {

    private static final NamedPreconditions LOGGER = PreconditionsFactory.assertThat("GlRhiBufferView");

    /**
     * Performs no range checks; wholeOf and ofRange pass offset and size through unchecked.
     */
    GlRhiBufferView(GlRhiBuffer buffer, long offset, long size) {
        super(buffer, offset, size);
    }

    /**
     * Creates a view of the entire buffer.
     *
     * @param buffer source buffer (non-null)
     * @return view covering [0, buffer.getSize())
     */
    public static GlRhiBufferView wholeOf(GlRhiBuffer buffer) {
        return new GlRhiBufferView(buffer, 0, buffer.getSize());
    }

    /**
     * Creates a view over a specific range of the buffer.
     *
     * @param buffer source buffer (non-null)
     * @param offset byte offset
     * @param size   byte length
     * @return ranged view
     */
    public static GlRhiBufferView ofRange(GlRhiBuffer buffer, long offset, long size) {
        return new GlRhiBufferView(buffer, offset, size);
    }

    /**
     * Returns the underlying {@link GlRhiBuffer}.
     */
    public GlRhiBuffer getBuffer2() {
        return (GlRhiBuffer) buffer;
    }

    /**
     * Returns the OpenGL buffer handle.
     *
     * @throws IllegalStateException if the parent buffer has been disposed
     */
    public int getGlId() {
        if (!isMappable()) {
            LOGGER.throwIllegalState("cannot access GL ID of view with disposed buffer");
        }
        return getBuffer2().getId();
    }

    @Override
    public GlRhiBufferView slice(long subOffset, long subSize) {
        if (!isMappable()) {
            LOGGER.throwIllegalState("cannot create sub-view from disposed buffer view");
        }
        if (subOffset < 0) {
            LOGGER.throwIllegalArgument("sub-offset cannot be negative: {}", subOffset);
        }
        if (subSize <= 0) {
            LOGGER.throwIllegalArgument("sub-size must be positive: {}", subSize);
        }
        // Written as a subtraction so the check cannot overflow on large longs. Example: view size
        // 256, sub-offset 200, sub-size 100 gives 100 > 56, so it is rejected.
        if (subOffset > this.size || subSize > this.size - subOffset) {
            LOGGER.throwIllegalArgument("sub-view range [{}, {}) exceeds view size {}",
                    subOffset, subOffset + subSize, this.size);
        }
        // The sub-offset is relative to this view. Example: a view at offset 64 sliced at 16
        // starts at byte 80 of the buffer.
        return new GlRhiBufferView(
                getBuffer2(), this.offset + subOffset, subSize);
    }

    public GpuBufferSlice toGpuBufferSlice() {
        if (!isMappable()) {
            LOGGER.throwIllegalState("cannot create slice from disposed buffer view");
        }
        // GpuBufferSlice takes int offset and size. These checks keep the casts below from
        // silently truncating.
        if (this.offset > Integer.MAX_VALUE) {
            LOGGER.throwIllegalState("offset {} exceeds int range for GpuBufferSlice", this.offset);
        }
        if (this.size > Integer.MAX_VALUE) {
            LOGGER.throwIllegalState("size {} exceeds int range for GpuBufferSlice", this.size);
        }
        class_10865 gpuDevice = (class_10865) RenderSystem.getDevice();
        if (gpuDevice == null) {
            LOGGER.throwIllegalState("RenderSystem.getDevice() returned null");
        }
        class_10874 gpuBindGroupAllocator = gpuDevice.method_68401();

        return new GpuBufferSlice(
                new GpuBufferSliceView(getBuffer2(), gpuBindGroupAllocator),
                (int) this.offset, (int) this.size);

    }
}
