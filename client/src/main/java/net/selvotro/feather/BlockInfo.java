package net.selvotro.feather;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A uniform block declared in a shader: its name, its binding point (-1 if none) and its members
 * in declaration order.
 */
public class BlockInfo {
    public final String name;
    public final int binding;
    public final Map<String, BlockMember> members;

    public BlockInfo(String name, int binding, Map<String, BlockMember> members) {
        this.name = name;
        this.binding = binding;
        this.members = Collections.unmodifiableMap(new LinkedHashMap<>(members));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BlockInfo other)) return false;
        return binding == other.binding && name.equals(other.name) && members.equals(other.members);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, binding, members);
    }
}
