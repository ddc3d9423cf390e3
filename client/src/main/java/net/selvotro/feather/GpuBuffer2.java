package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Collection;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Base class of RHI buffers.
 */
@NotNullByDefault
public abstract class GpuBuffer2 implements AutoCloseable {

    private static final RhiAssert LOGGER = RhiAssert.forName("RhiBuffer");

    protected final String name;

    protected final BufferDesc descriptor;

    protected final Switchable resourceReference;

    protected final BufferView fullView;

    protected GpuBuffer2(String name, BufferDesc descriptor, Switchable resourceReference) {
        this.name = name;
        this.descriptor = descriptor;
        this.resourceReference = resourceReference;
        // The full view is built once from the descriptor's size, and getFullView always returns
        // this same instance.
        this.fullView = new BufferView(this, 0L, descriptor.getSize());
    }

    public final BufferView getFullView() {
        return this.fullView;
    }

    /**
     * Rejects, through the assert helper, a negative offset, a zero or negative length, or a range
     * past the end. For example, with a size of 256, offset 200 and length 64 reach 264 and are
     * rejected.
     */
    public final BufferView slice(long offset, long length) {
        if (offset < 0) {
            LOGGER.throwIllegalArgument("Offset must be non-negative");
        }
        if (length <= 0) {
            LOGGER.throwIllegalArgument("Length must not be empty");
        }

        if (offset + length > this.getSize()) {
            LOGGER.throwIllegalArgument(
                "Offset of {} and length {} exceeds buffer's range (of 0, {})",
                offset,
                length,
                this.getSize()
            );
        }

        return new BufferView(this, offset, length);
    }

    @Contract(pure = true)
    public final long getSize() {
        return this.descriptor.getSize();
    }

    @Contract(pure = true)
    public final MemoryType getUsage() {
        return this.descriptor.getMemoryType();
    }

    @Contract(pure = true)
    public final boolean isMappable() {
        return this.descriptor.isPersistentMapping();
    }

    @Contract(pure = true)
    public boolean isValid() {
        return this.resourceReference.isActive();
    }

    @Nullable
    public final ByteBuffer map(@UnknownNullability Collection<BufferMapFlags> access) {
        // Maps the whole buffer from offset 0 to getSize().
        return this.mapRange(0L, this.getSize(), access);
    }

    @Nullable
    public abstract ByteBuffer mapRange(long offset, long length, @UnknownNullability Collection<BufferMapFlags> access);

    public abstract void invalidateRange(long offset, long length);

    /**
     * Releases the underlying buffer; called once from {@link #close()} while still valid.
     */
    public abstract void releaseHandle();

    public abstract boolean isMapped();

    public abstract boolean copyFrom(GpuBuffer2 source);

    @Override
    public final void close() {
        // Closing twice is a no-op once the resource reference is inactive.
        if (!this.isValid()) {
            return;
        }

        // The handle is released while isValid() is still true. The reference is switched off only
        // afterwards.
        this.releaseHandle();
        this.resourceReference.toggle();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +
            "{name='" + this.name + '\'' +
            ", desc=" + this.descriptor +
            ", valid=" + this.isValid() +
            '}';
    }

    // === CONSTRUCTION ===

    @Nullable
    public static GpuBuffer2 create(String name, BufferDesc desc) {
        // Returns null when creation fails.
        return DebugFlags.getInstance().createBuffer(name, desc);
    }

    @Nullable
    public static GpuBuffer2 createWithData(String name, BufferDesc desc, @Nullable ByteBuffer initialData) {
        return DebugFlags.getInstance().createBufferWithData(name, desc, initialData);
    }

    /**
     * Create GPU buffer from a buffer.
     * @param name buffer name
     * @param data buffer data
     * @return gpu buffer or null if creation failed
     */
    @Nullable
    public static GpuBuffer2 createFromBuffer(String name, ByteBuffer data) {
        // Sized from the remaining bytes, so the buffer's current position decides how much data
        // is uploaded.
        BufferDesc desc = BufferDesc.createVertexBuffer(data.remaining()).build();
        return createWithData(name, desc, data);
    }

    /**
     * Create GPU buffer from buffer of data.
     * @param name buffer name
     * @param data data buffer
     * @return gpu buffer or null if creation failed
     */
    @Nullable
    public static GpuBuffer2 createFromData(String name, ByteBuffer data) {
        // Same as createFromBuffer, but it builds an index buffer descriptor.
        BufferDesc desc = BufferDesc.createIndexBuffer(data.remaining()).build();
        return createWithData(name, desc, data);
    }

    /**
     * Create GPU buffer from size.
     * @param name buffer name
     * @param size buffer size
     * @return gpu buffer or null if creation failed
     */
    @Nullable
    public static GpuBuffer2 createSized(String name, long size) {
        // Builds a staging buffer with no initial data.
        BufferDesc desc = BufferDesc.createStagingBuffer(size).build();
        return create(name, desc);
    }

    /**
     * Create dynamic GPU buffer from size.
     * @param name buffer name
     * @param size buffer size
     * @return gpu buffer or null if creation failed
     */
    @Nullable
    public static GpuBuffer2 createSizedDynamic(String name, long size) {
        // Builds an upload buffer with no initial data.
        BufferDesc desc = BufferDesc.createUploadBuffer(size).build();
        return create(name, desc);
    }

    public String getName() {
        return this.name;
    }

    public BufferDesc getDescriptor() {
        return this.descriptor;
    }

}
