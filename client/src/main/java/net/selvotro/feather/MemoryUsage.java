package net.selvotro.feather;

/**
 * Buffer memory usage patterns
 */
public enum MemoryUsage {
    /**
     * Memory accessed by the GPU only
     */
    GPU_ONLY,
    
    /**
     * Memory written by the CPU and read by the GPU
     */
    CPU_TO_GPU,
    
    /**
     * Memory written by the GPU and read back by the CPU
     */
    GPU_TO_CPU,
    
    /**
     * Memory accessed by the CPU only
     */
    CPU_ONLY
}
