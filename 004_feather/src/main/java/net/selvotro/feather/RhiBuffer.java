package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

/**
 * GPU buffer resource described by a {@link RhiBufferDesc}.
 *
 * <p>Instances are created via {@link #create} and must be {@link #close()}d to
 * release driver resources.
 *
 * <p>{@link #map}, {@link #mapRange} and {@link #flush} provide CPU access to the
 * buffer's memory.
 *
 * @see RhiBufferDesc
 */
public abstract class RhiBuffer implements AutoCloseable {

    /**
     * Used to reject null constructor arguments with this class name as context.
     */
    private static final NamedPreconditions LOGGER = Assertions.assertThat("RhiBuffer");

    protected final String name;
    protected final RhiBufferDesc desc;

    protected RhiBuffer(final String name, final RhiBufferDesc desc) {
        // Name and desc are required. Every property getter below reads through desc.
        if (name == null) LOGGER.throwIllegalArgument("name cannot be null");
        if (desc == null) LOGGER.throwIllegalArgument("desc cannot be null");
        this.name = name;
        this.desc = desc;
    }

    /** Returns the human-readable resource name. */
    public String getName() {
        return this.name;
    }

    /** Returns the underlying {@link RhiBufferDesc}. */
    public RhiBufferDesc getDesc() {
        return this.desc;
    }

    /** @return buffer size in bytes */
    public long getSize() {
        // Size, usage, memory type and mapping flags all come from the descriptor, so they are
        // fixed for the life of the buffer.
        return this.desc.getSize();
    }

    /** @return buffer usage */
    public RhiBufferUsage getUsage() {
        return this.desc.getUsage();
    }

    /** @return memory usage pattern */
    public MemoryUsage getMemoryType() {
        return this.desc.getMemoryType();
    }

    /** @return {@code true} if buffer content is immutable after creation */
    public boolean isImmutable() {
        return this.desc.isImmutable();
    }

    /** @return {@code true} if buffer must be kept persistently mapped */
    public boolean isPersistentMapping() {
        return this.desc.isPersistentMapping();
    }

    /**
     * Returns whether this resource holds a valid native handle.
     *
     * @return {@code true} if the resource is usable
     */
    public abstract boolean isValid();

    /**
     * Maps the entire buffer for CPU access.
     *
     * @return a {@code ByteBuffer} covering the entire buffer, or {@code null} if
     *         the buffer cannot be mapped
     */
    public abstract @Nullable ByteBuffer map(EnumSet<BufferAccessFlag> accessFlag);

    /**
     * Maps a sub-range of the buffer for CPU access.
     *
     * @param offset the byte offset within the buffer
     * @param length the number of bytes to map
     * @return a {@code ByteBuffer} covering the requested range, or {@code null}
     *         if the range cannot be mapped
     */
    public abstract @Nullable ByteBuffer mapRange(long offset, long length, EnumSet<BufferAccessFlag> accessFlag);

    /**
     * Flushes CPU-written data to make it visible to the GPU.
     *
     * @param offset the byte offset from which to flush
     * @param length the number of bytes to flush
     */
    public abstract void flush(long offset, long length);

    /**
     * Unmaps the buffer, releasing the CPU-side mapping.
     */
    public abstract void unmap();

    /**
     * Returns whether the buffer is currently mapped for CPU access.
     *
     * @return {@code true} if mapped
     */
    public abstract boolean isMapped();

    /**
     * Releases the underlying driver resource.
     */
    @Override
    public abstract void close();

    @Override
    public String toString() {
        // Calls isValid, so subclasses must keep isValid usable after close() for toString to work
        // on released buffers.
        return this.getClass().getSimpleName()
                + "{name='" + this.name + "'"
                + ", desc=" + this.desc
                + ", valid=" + this.isValid() + "}";
    }

    /** Creates a buffer with no initial data. */
    public static @Nullable RhiBuffer create(final String name, final RhiBufferDesc desc) {
        // Creation may fail and return null, so callers must check the result.
        return RenderDevice.getInstance().createBuffer(name, desc);
    }

    /** Creates a buffer and uploads initial data. */
    public static @Nullable RhiBuffer create(final String name, final RhiBufferDesc desc, final @Nullable ByteBuffer initialData) {
        return RenderDevice.getInstance().createBuffer(name, desc, initialData);
    }

    /** GPU-only vertex buffer, initialized with the given data (immutable). */
    public static @Nullable RhiBuffer createFromData(final String name, final ByteBuffer data) {
        // The size is data.remaining(), meaning only the bytes between position and limit are
        // used. For example, position 16 and limit 64 give a 48-byte buffer.
        return create(name, RhiBufferDesc.gpuVertex(data.remaining()).build(), data);
    }

    /** CPU-to-GPU vertex buffer. */
    public static @Nullable RhiBuffer createVertex(final String name, final long size) {
        return create(name, RhiBufferDesc.cpuVertex(size).build());
    }

    /** GPU-only index buffer, initialized with the given data (immutable). */
    public static @Nullable RhiBuffer createIndexFromData(final String name, final ByteBuffer data) {
        return create(name, RhiBufferDesc.gpuIndex(data.remaining()).build(), data);
    }

    /** CPU-to-GPU uniform buffer. */
    public static @Nullable RhiBuffer createUniform(final String name, final long size) {
        return create(name, RhiBufferDesc.uniform(size).build());
    }

    /** CPU-visible staging buffer for CPU → GPU data transfer. */
    public static @Nullable RhiBuffer createStaging(final String name, final long size) {
        // Staging uploads use a persistently mapped CPU_TO_GPU descriptor, as set in
        // RhiBufferDesc.stagingUpload.
        return create(name, RhiBufferDesc.stagingUpload(size).build());
    }
}
