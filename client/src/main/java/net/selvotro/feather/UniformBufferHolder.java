/*
 * Wraps a BlockMember; the uploader routes values of this type to the resolvers.
 */
package net.selvotro.feather;

public class UniformBufferHolder {
    public final BlockMember buffer;

    public UniformBufferHolder(BlockMember buffer) {
        this.buffer = buffer;
    }
}
