package net.selvotro.feather;

/**
 * Read and write variants are separate constants; the two transfer values cover the source and
 * destination of blit and copy.
 */
public enum TextureUsage {
    UNDEFINED,           // Unknown state
    COLOR_RT_WRITE,      // Color render target (write mode)
    COLOR_RT_READ,       // Color sampled as render target (read mode)
    DEPTH_RT_WRITE,      // Depth render target (write mode)
    DEPTH_RT_READ,       // Depth sampled as render target (read mode)
    SHADER_READ,         // Sampled in shader (read-only)
    SHADER_READ_WRITE,   // Sampled in shader (read-write)
    TRANSFER_SRC,        // Source for blit/copy operations
    TRANSFER_DST         // Destination for blit/copy operations
}
