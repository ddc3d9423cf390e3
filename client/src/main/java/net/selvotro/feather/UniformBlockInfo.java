/*
 * Describes a uniform block by its name, its binding point and an unmodifiable name-to-member map.
 * Equality covers all three fields.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Info about a uniform block
 */
public class UniformBlockInfo {
    public final String name;
    public final int binding; // GL uniform block binding point (-1 if not specified)
    public final Map<String, UniformInfo> uniforms; // uniform names -> uniform info

    public UniformBlockInfo(String name, int binding, Map<String, UniformInfo> uniforms) {
        this.name = name;
        this.binding = binding;
        // The copy keeps the block independent of the caller's map. For example,
        // ShaderInfoListener clears its reference to currentUniforms right after registering the
        // block.
        this.uniforms = Collections.unmodifiableMap(new HashMap<>(uniforms));
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof UniformBlockInfo)) return false;
        UniformBlockInfo other = (UniformBlockInfo) obj;
        // The map comparison uses UniformInfo.equals on each member, so two blocks are equal only
        // with the same member names and types.
        return binding == other.binding &&
                name.equals(other.name) &&
                uniforms.equals(other.uniforms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, binding, uniforms);
    }
}
