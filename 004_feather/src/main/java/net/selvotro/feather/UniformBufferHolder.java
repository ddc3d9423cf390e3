package net.selvotro.feather;

/**
 * The uploader always flags holder values as needing resolution.
 */
public class UniformBufferHolder {
    public final UniformBuffer buffer;

    public UniformBufferHolder(UniformBuffer buffer) {
        this.buffer = buffer;
    }
}
