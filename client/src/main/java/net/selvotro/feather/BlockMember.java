package net.selvotro.feather;

import java.util.Objects;

/**
 * A uniform declared in a shader, on its own or as a member of a uniform block.
 */
public class BlockMember {
    public final String name;
    public final GlslType type;

    public BlockMember(String name, GlslType type) {
        this.name = name;
        this.type = type;
    }

    public boolean isSampler() {
        return type == GlslType.SAMPLER2D || type == GlslType.SAMPLER2D_RECT || type == GlslType.SAMPLER_CUBE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BlockMember other)) return false;
        return name.equals(other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
