/*
 * Immutable value snapshot of a shader program: its name, version and a map of uniform
 * descriptions. from builds one from a ShaderProgramSource by describing each uniform, and equals
 * and hashCode cover all three fields, so equal programs match in hashed collections.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ShaderProgramData {
    public final String programName;
    public final int version;
    public final Map<String, UniformDescription> uniforms;

    public ShaderProgramData(String programName, int version, Map<String, UniformDescription> uniforms) {
        this.programName = programName;
        this.version = version;
        // Copying before wrapping means later changes to the caller's map don't reach this object.
        this.uniforms = Collections.unmodifiableMap(new HashMap<>(uniforms));
    }

    public static ShaderProgramData from(ShaderProgramSource shaderProgramSource) {
        HashMap<String, UniformDescription> map = new HashMap<>();
        shaderProgramSource.uniforms.forEach((s, d) -> map.put(s, d.describe()));

        return new ShaderProgramData(shaderProgramSource.programName, shaderProgramSource.version, map);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, which then compare by these same three fields.
        if (!(o instanceof ShaderProgramData)) return false;
        ShaderProgramData that = (ShaderProgramData) o;
        return this.version == that.version &&
                this.programName.equals(that.programName) &&
                this.uniforms.equals(that.uniforms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.programName, this.version, this.uniforms);
    }
}
