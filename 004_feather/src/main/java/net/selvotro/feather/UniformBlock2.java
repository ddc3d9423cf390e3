package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Descriptor for a uniform block.
 */
public class UniformBlock2 {
    /**
     * Name of the block.
     */
    public final String name;

    /**
     * The block's size.
     */
    public final int size;

    /**
     * The individual uniforms contained within the block.
     */
    public final Map<String, UniformDescriptor> uniforms;

    /**
     * Creates a new uniform block.
     *
     * @param name     uniform block name
     * @param size     uniform block size
     * @param uniforms uniform block's uniforms
     */
    public UniformBlock2(String name, int size, Map<String, UniformDescriptor> uniforms) {
        this.name = name;
        this.size = size;
        // Copies the caller's map and then wraps it read-only. Later changes to that map never
        // show through here, and equals/hashCode stay stable.
        this.uniforms = Collections.unmodifiableMap(new HashMap<>(uniforms));
    }

    /**
     * Creates a new uniform block from an uniform block descriptor.
     *
     * @param block uniform block descriptor
     * @return new uniform block
     */
    public static UniformBlock2 fromDescriptor(UniformBlock block) {
        Map<String, UniformDescriptor> uniforms = new HashMap<>();
        // Converts each member with toUniform and keys it by the member's name.
        block.members.forEach((name, member) -> uniforms.put(name, member.toUniform()));

        return new UniformBlock2(block.name, block.binding, uniforms);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UniformBlock2 that)) {
            return false;
        }

        // Compares the same three fields that hashCode combines. Keep the two methods in step when
        // adding a field.
        return size == that.size &&
                name.equals(that.name) &&
                uniforms.equals(that.uniforms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, size, uniforms);
    }
}
