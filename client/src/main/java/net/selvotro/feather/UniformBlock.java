/*
 * Holds a uniform block's name, binding and members keyed by name, and compares blocks by all
 * three.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Represent the structure of a Uniform block. It is immutable.
 */
public class UniformBlock {
    public final String name;
    public final int binding;
    public final Map<String, Uniform> members;

    public UniformBlock(String name, int binding, Map<String, Uniform> members) {
        this.name = name;
        this.binding = binding;
        // Copying before wrapping detaches the block from the caller's map, and the wrapper makes
        // members reject changes; a null map throws here.
        this.members = Collections.unmodifiableMap(new HashMap<>(members));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UniformBlock)) return false;
        UniformBlock that = (UniformBlock) o;
        // Map equality ignores iteration order, so two blocks built from maps with the same
        // entries are equal.
        return binding == that.binding && name.equals(that.name) && members.equals(that.members);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, binding, members);
    }
}
