package net.selvotro.feather;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * GPU buffer resource descriptor with value equality.
 *
 * <p>Holds no GPU handles.
 *
 * @see RhiBuffer
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder = true)
public final class RhiBufferDesc {

    /**
     * Buffer size in bytes.
     */
    private final long size;

    /**
     * Buffer bind pattern (vertex/index/uniform/storage/staging/indirect).
     */
    @Builder.Default
    private final RhiBufferUsage usage = RhiBufferUsage.GENERAL;

    /**
     * Memory usage pattern.
     */
    @Builder.Default
    private final MemoryUsage memoryType = MemoryUsage.GPU_ONLY;

    /**
     * Whether the allocated buffer must be kept persistently mapped for its lifetime.
     * GPU-only buffers cannot be persistently mapped.
     */
    @Builder.Default
    private final boolean persistentMapping = false;

    /**
     * Whether the buffer content is immutable after creation.
     */
    @Builder.Default
    private final boolean immutable = true;

    /** Returns whether the size fits in an int and the settings are consistent. */
    public boolean isValid() {
        // Size must be between 1 and Integer.MAX_VALUE, because a mapped ByteBuffer is indexed by
        // int. A size of 3_000_000_000L is invalid. The factories below do not call this, so a
        // descriptor built with size 0 still builds and only fails here.
        if (size <= 0) return false;
        if (size > Integer.MAX_VALUE) return false;
        if (usage == null) return false;
        if (memoryType == null) return false;
        // Persistent mapping needs CPU-visible memory, so GPU_ONLY is rejected.
        if (persistentMapping && memoryType == MemoryUsage.GPU_ONLY) return false;
        return true;
    }

    // ========================================================================
    // Convenience Factories — typed to memory-layout archetypes
    // ========================================================================

    /** GPU-only vertex buffer (immutable, not persistently mapped). */
    public static RhiBufferDesc.RhiBufferDescBuilder gpuVertex(long size) {
        // persistentMapping keeps its false default, which keeps this GPU_ONLY descriptor valid.
        return builder()
                .size(size)
                .usage(RhiBufferUsage.VERTEX)
                .memoryType(MemoryUsage.GPU_ONLY)
                .immutable(true);
    }

    /** CPU-to-GPU vertex buffer (mutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder cpuVertex(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.VERTEX)
                .memoryType(MemoryUsage.CPU_TO_GPU)
                .immutable(false);
    }

    /** GPU-only index buffer (immutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder gpuIndex(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.INDEX)
                .memoryType(MemoryUsage.GPU_ONLY)
                .immutable(true);
    }

    /** CPU-to-GPU index buffer (mutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder cpuIndex(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.INDEX)
                .memoryType(MemoryUsage.CPU_TO_GPU)
                .immutable(false);
    }

    /** CPU-to-GPU uniform buffer (mutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder uniform(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.UNIFORM)
                .memoryType(MemoryUsage.CPU_TO_GPU)
                .immutable(false);
    }

    /** GPU-only storage buffer (immutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder gpuStorage(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.STORAGE)
                .memoryType(MemoryUsage.GPU_ONLY)
                .immutable(true);
    }

    /** CPU-visible staging buffer for CPU → GPU upload (persistent mapped, immutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder stagingUpload(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.STAGING)
                .memoryType(MemoryUsage.CPU_TO_GPU)
                .persistentMapping(true)
                .immutable(true);
    }

    /** CPU-visible staging buffer for GPU → CPU readback (persistent mapped, immutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder stagingReadback(long size) {
        // Same as stagingUpload, except the memory type is GPU_TO_CPU for reads back to the CPU.
        return builder()
                .size(size)
                .usage(RhiBufferUsage.STAGING)
                .memoryType(MemoryUsage.GPU_TO_CPU)
                .persistentMapping(true)
                .immutable(true);
    }

    /** GPU-only indirect draw/dispatch argument buffer (immutable). */
    public static RhiBufferDesc.RhiBufferDescBuilder gpuIndirect(long size) {
        return builder()
                .size(size)
                .usage(RhiBufferUsage.INDIRECT)
                .memoryType(MemoryUsage.GPU_ONLY)
                .immutable(true);
    }

    /**
     * Persistently mapped CPU-to-GPU buffer with the given usage.
     */
    public static RhiBufferDesc.RhiBufferDescBuilder withUsage(long size, RhiBufferUsage usage) {
        // Always a persistently mapped CPU_TO_GPU buffer, whatever usage is passed. A null usage
        // builds but fails isValid.
        return builder()
                .size(size)
                .usage(usage)
                .memoryType(MemoryUsage.CPU_TO_GPU)
                .persistentMapping(true)
                .immutable(true);
    }
}
