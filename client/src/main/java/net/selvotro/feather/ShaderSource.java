package net.selvotro.feather;

import java.util.Objects;

/**
 * The source text of one shader stage, with the name it is compiled and reported under.
 */
public final class ShaderSource {
    private final ShaderStage stage;
    private final String name;
    private final String source;

    public ShaderSource(ShaderStage stage, String name, String source) {
        this.stage = stage;
        this.name = name;
        this.source = source;
    }

    public ShaderStage getStage() {
        return this.stage;
    }

    public String getName() {
        return this.name;
    }

    public String getSource() {
        return this.source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShaderSource that)) return false;
        return this.stage == that.stage && this.name.equals(that.name) && this.source.equals(that.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.stage, this.name, this.source);
    }

    @Override
    public String toString() {
        return "ShaderSource{stage=" + this.stage + ", name='" + this.name + "'}";
    }
}
