package net.selvotro.feather;

/**
 * Buffer usage flags that define how a buffer can be bound or accessed by GPU pipeline stages
 */
public enum RhiBufferUsage {
    /**
     * Buffer can be used as a vertex buffer in draw calls
     */
    VERTEX,
    
    /**
     * Buffer can be used as an index buffer in draw calls
     */
    INDEX,
    
    /**
     * Buffer can be bound as a uniform buffer (UBO) for shader uniforms
     */
    UNIFORM,
    
    /**
     * Buffer can be used as a shader storage buffer (SSBO) for compute/graphics access
     */
    STORAGE,
    
    /**
     * Buffer is used for staging copies
     */
    STAGING,
    
    /**
     * Buffer can be used for indirect draw/dispatch commands
     */
    INDIRECT,

    /**
     * Buffer for general-purpose use
     */
    GENERAL
}
