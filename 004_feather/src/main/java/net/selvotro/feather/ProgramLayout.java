/*
 * Holds a shader program's interface as six collections: uniforms, uniform blocks, and the
 * variable sets on each side of the vertex and fragment stages. A hash of all six is computed once
 * in the constructor and reused by hashCode and as a fast reject in equals. The collections are
 * kept by reference, so changing them after construction leaves that hash stale. validateVaryings
 * checks that what the vertex stage writes is read by the fragment stage with the same location,
 * name and type.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ProgramLayout {

    private final Map<String, UniformDescriptor> uniforms;
    private final Map<String, UniformBlock2> uniformBlocks;
    private final Set<ShaderVariableInfo> vertexInputs;
    private final Set<ShaderVariableInfo> vertexOutputs;
    private final Set<ShaderVariableInfo> fragmentInputs;
    private final Set<ShaderVariableInfo> fragmentOutputs;

    /**
     * Fixed at construction, so the collections must not be changed afterwards or equal layouts
     * could hash differently.
     */
    private final int hash;

    public ProgramLayout(Map<String, UniformDescriptor> uniforms, Map<String, UniformBlock2> uniformBlocks, Set<ShaderVariableInfo> vertexInputs, Set<ShaderVariableInfo> vertexOutputs, Set<ShaderVariableInfo> fragmentInputs, Set<ShaderVariableInfo> fragmentOutputs) {
    this.uniforms = uniforms;
        this.uniformBlocks = uniformBlocks;
        this.vertexInputs = vertexInputs;
        this.vertexOutputs = vertexOutputs;
        this.fragmentInputs = fragmentInputs;
        this.fragmentOutputs = fragmentOutputs;

        this.hash = Objects.hash(uniforms, uniformBlocks, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs);
    }

    /**
     * For each vertex output, scans every fragment input for an exact match on location, name and
     * type. An empty vertexOutputs set gives true. Example: an output named vColor at location 2
     * with no fragment input at location 2 makes the result false.
     */
    public boolean validateVaryings() {
        for (ShaderVariableInfo output : this.vertexOutputs) {
            boolean matched = false;
            for (ShaderVariableInfo input : this.fragmentInputs) {
                if (output.location == input.location && output.name.equals(input.name) && output.type.equals(input.type)) {
                    matched = true;
                    break;
                }
            }
            // An output at location -1 may go unmatched. For example, vColor at -1 with no match
            // is skipped rather than failing the check.
            if (!matched && output.location != -1) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Equality checks the precomputed hashes first, then the collections themselves.
        if (obj instanceof ProgramLayout) {
            ProgramLayout other = (ProgramLayout) obj;
            // Unequal hashes settle the answer before the collections themselves are compared.
            return other.hash == this.hash
                    && Objects.equals(this.uniforms, other.uniforms)
                    && Objects.equals(this.uniformBlocks, other.uniformBlocks)
                    && Objects.equals(this.vertexInputs, other.vertexInputs)
                    && Objects.equals(this.vertexOutputs, other.vertexOutputs)
                    && Objects.equals(this.fragmentInputs, other.fragmentInputs)
                    && Objects.equals(this.fragmentOutputs, other.fragmentOutputs);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        return ("FShaderProgramLayout{" +
                "uniforms=" + uniforms +
                ", uniformBlocks=" + uniformBlocks +
                ", vertexInputs=" + vertexInputs +
                ", vertexOutputs=" + vertexOutputs +
                ", fragmentInputs=" + fragmentInputs +
                ", fragmentOutputs=" + fragmentOutputs +
                '}');
    }

    public Map<String, UniformDescriptor> getUniforms() {
        return this.uniforms;
    }

    public Map<String, UniformBlock2> getUniformBlocks() {
        return this.uniformBlocks;
    }

    public Set<ShaderVariableInfo> getVertexInputs() {
        return this.vertexInputs;
    }

    public Set<ShaderVariableInfo> getVertexOutputs() {
        return this.vertexOutputs;
    }

    public Set<ShaderVariableInfo> getFragmentInputs() {
        return this.fragmentInputs;
    }

    public Set<ShaderVariableInfo> getFragmentOutputs() {
        return this.fragmentOutputs;
    }

}
