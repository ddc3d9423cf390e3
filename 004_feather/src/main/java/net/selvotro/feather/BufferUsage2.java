package net.selvotro.feather;

import org.lwjgl.opengl.GL15;

/**
 * Buffer usage pattern for performance optimization hints.
 * <p>
 * Indicates the expected access pattern of the buffer data,
 * which allows the GPU driver to optimize storage placement.
 * </p>
 */
public enum BufferUsage2 {
    /**
     * The buffer will be modified once and used many times.
     */
    STATIC(GL15.GL_STATIC_DRAW),

    /**
     * The buffer will be modified repeatedly and used many times.
     */
    DYNAMIC(GL15.GL_DYNAMIC_DRAW),

    /**
     * The buffer will be modified once and used a few times.
     */
    STREAM(GL15.GL_STREAM_DRAW);

    private final int glEnum;

    BufferUsage2(int glEnum) {
        this.glEnum = glEnum;
    }

    public int getGlEnum() {
        // Value passed as the usage argument to glBufferData. It is only a hint; GL does not
        // restrict access by it.
        return glEnum;
    }
}
