/*
 * Immutable description of a shader program: a name, an ordered list of stages and ordered
 * preprocessor defines, assembled through the nested Builder. The Builder creates its collections
 * on first use, and build checks for a name and at least one stage before the private constructor
 * copies both collections into unmodifiable views. Because of that copy, later changes to the
 * builder do not reach a built description. Equality and hashing both use name, stages and
 * defines, so descriptions with the same content can serve as map keys.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/** A shader program consisting of one or more sources forming the entire shader pipeline. */
public final class ShaderProgramDesc {
     private static final RhiAssert ASSERT = RhiAssert.forName("RhiShaderProgramDesc");

    private final String name;
    private final List<ShaderSource> stages;
    private final Map<String, String> defines;

    private ShaderProgramDesc(
            final String name, final List<ShaderSource> stages, @Nullable final Map<String, String> defines) {
        this.name = name;
        // Copies before wrapping, so the builder's list can keep changing after build without
        // affecting this instance.
        this.stages = Collections.unmodifiableList(new ArrayList<>(stages));
        // The LinkedHashMap copy keeps the insertion order of defines; a builder that never added
        // a define passes null, which becomes an empty map.
        this.defines = defines != null ? Collections.unmodifiableMap(new LinkedHashMap<>(defines)) : Collections.emptyMap();
    }

    @Override
    public String toString() {
        // Defines print in insertion order, e.g. name "blur" with one define A=1 gives "blur
        // {A=1}", while a description without defines prints only its name.
        return defines.isEmpty() ? name : name + " " + defines;
    }

    public static Builder builder(final String name) {
        // The Builder constructor is package-private, so outside this package this factory is the
        // way to start a builder.
        return new Builder().setName(name);
    }

    /** The program name, used for logging and debugging. */
    public String getName() {
        return name;
    }

    /** The shader stages that make up this pipeline, in the order they were added. */
    public List<ShaderSource> getStages() {
        return stages;
    }

    /** Preprocessor defines to apply when compiling this shader program, keyed by name. */
    public Map<String, String> getDefines() {
        return defines;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ShaderProgramDesc)) return false;
        final ShaderProgramDesc other = (ShaderProgramDesc) o;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        // Fields are compared through the getters: stages element by element in order via
        // List.equals, and defines via Map.equals, which ignores insertion order even though
        // toString shows it.
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$stages = this.getStages();
        final Object other$stages = other.getStages();
        if (this$stages == null ? other$stages != null : !this$stages.equals(other$stages)) return false;
        final Object this$defines = this.getDefines();
        final Object other$defines = other.getDefines();
        if (this$defines == null ? other$defines != null : !this$defines.equals(other$defines)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with multiplier 59, using 43 for a null field; the same
        // getters feed equals, so equal descriptions give equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $stages = this.getStages();
        result = result * PRIME + ($stages == null ? 43 : $stages.hashCode());
        final Object $defines = this.getDefines();
        result = result * PRIME + ($defines == null ? 43 : $defines.hashCode());
        return result;
    }

    public static final class Builder {
        private String name;
        private List<ShaderSource> stages;
        private Map<String, String> defines;

        private Builder setStages(final List<ShaderSource> stages) {
            return this;
        }

        public Builder addStage(final ShaderSource source) {
            // The list is created on the first add; a builder that never adds a stage keeps null,
            // which build rejects.
            if (this.stages == null) {
                this.stages = new ArrayList<>();
            }

            // A null source throws NullPointerException with message "source" and is not added.
            this.stages.add(Objects.requireNonNull(source, "source"));
            return this;
        }

        public Builder addDefine(@UnknownNullability final String key, @Nullable final String value) {
            if (this.defines == null) {
                this.defines = new LinkedHashMap<>();
            }

            // A null key throws NullPointerException; a null value is stored as an empty string,
            // and a repeated key overwrites its value while keeping its original position.
            this.defines.put(Objects.requireNonNull(key, "key"), value == null ? "" : value);
            return this;
        }

        /**
         * Each entry goes through addDefine, so the same null rules apply per entry, in the given
         * map's iteration order; if one entry throws, the entries before it stay added.
         */
        public Builder addDefines(final Map<String, String> entries) {
            for (final Map.Entry<String, String> e : entries.entrySet()) {
                this.addDefine(e.getKey(), e.getValue());
            }

            return this;
        }

        public ShaderProgramDesc build() {
            if (this.name == null) {
                // A missing name is reported through the RhiAssert helper, while missing stages
                // always throw IllegalStateException below.
                ASSERT.fail("name cannot be null");
            }

            if (this.stages == null || this.stages.isEmpty()) {
                throw new IllegalStateException("RhiShaderProgramDesc requires at least one stage");
            }

            return new ShaderProgramDesc(this.name, this.stages, this.defines);
        }

        Builder() {
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "RhiShaderProgramDesc.RhiShaderProgramDescBuilder(name=" + this.name + ", stages=" + this.stages
                    + ", defines=" + this.defines + ")";
        }
    }
}
