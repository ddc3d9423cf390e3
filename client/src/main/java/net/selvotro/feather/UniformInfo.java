/*
 * Describes a single uniform by name and GlslType. It can be converted into a BlockMember and
 * compares by both fields.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * Info about a uniform variable found in shader
 */
public class UniformInfo {
    public final String name;
    public final GlslType type;

    public UniformInfo(String name, GlslType type) {
        this.name = name;
        this.type = type;
    }

    public BlockMember toEntry() {
        return new BlockMember(name, type);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof UniformInfo)) return false;
        UniformInfo other = (UniformInfo) obj;
        // The name is compared by content and the type by reference with ==. hashCode below uses
        // the same two fields, so this class works as a set element.
        return name.equals(other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
