package net.selvotro.feather;

/**
 * Where a buffer's memory lives and how the CPU may touch it.
 */
public enum MemoryType {
    /**
     * Device memory the CPU does not map.
     */
    GPU_ONLY,

    /**
     * Mappable memory the CPU writes in order and does not read back.
     */
    CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY,

    /**
     * Mappable memory the CPU both writes and reads back.
     */
    CPU_VISIBLE_READ_WRITE;

    /**
     * Whether the CPU may map this memory.
     */
    public boolean isCpuVisible() {
        return this != GPU_ONLY;
    }
}
