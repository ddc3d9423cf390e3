/*
 * Immutable, comparable description of a shader program: a name, an integer version and a map from
 * uniform name to BlockMember. fromSource builds one from a parsed UniformBlockInfo, converting
 * each parsed property with toEntry.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ShaderProgramDescription {
    public final String name;
    public final int version;
    public final Map<String, BlockMember> uniforms;

    public ShaderProgramDescription(String str, int i, Map<String, BlockMember> map) {
        this.name = str;
        this.version = i;
        // The map is copied before it is wrapped, so later changes to the caller's map do not show
        // through.
        this.uniforms = Collections.unmodifiableMap(
                new HashMap<>(map));
    }

    public static ShaderProgramDescription fromSource(UniformBlockInfo parsedShaderProgram) {
        HashMap<String, BlockMember> transformedUBOProperties = new HashMap<>();
        parsedShaderProgram.uniforms.forEach((uniformName, parsedUBOProperty) -> transformedUBOProperties.put(uniformName, parsedUBOProperty.toEntry()));
        // The parsed block's binding value becomes the version field.
        return new ShaderProgramDescription(parsedShaderProgram.name, parsedShaderProgram.binding, transformedUBOProperties);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets subclass instances compare equal. equals and hashCode use the same three
        // fields, which keeps them consistent.
        if (!(obj instanceof ShaderProgramDescription)) {
            return false;
        }
        ShaderProgramDescription that = (ShaderProgramDescription) obj;
        return this.version == that.version
                && this.name.equals(that.name)
                && this.uniforms.equals(that.uniforms);
    }

    public int hashCode() {
        return Objects.hash(this.name, this.version, this.uniforms);
    }
}
