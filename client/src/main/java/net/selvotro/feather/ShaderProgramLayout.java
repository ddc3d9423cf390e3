package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <p> Represents the layout of a shader program: its uniforms, uniform blocks, and the inputs and
 * outputs of its vertex and fragment stages. This is an immutable layout.
 *
 * <p> This is nothing more than a representation of objects within the real shader program as
 * more queryable and easier to work with Java based objects.
 */
public class ShaderProgramLayout {

    private final Map<String, BlockMember> uniforms;
    private final Map<String, FUniformBlockDesc> uniformBlocks;
    private final Set<ShaderVariableInfo> vertexInputs;
    private final Set<ShaderVariableInfo> vertexOutputs;
    private final Set<ShaderVariableInfo> fragmentInputs;
    private final Set<ShaderVariableInfo> fragmentOutputs;
    private final int layoutHash;

    /**
     * The given collections are stored as passed. The hash is computed once here, so they must not
     * change afterwards.
     */
    public ShaderProgramLayout(final Map<String, BlockMember> uniforms,
                               final Map<String, FUniformBlockDesc> uniformBlocks,
                               final Set<ShaderVariableInfo> vertexInputs,
                               final Set<ShaderVariableInfo> vertexOutputs,
                               final Set<ShaderVariableInfo> fragmentInputs,
                               final Set<ShaderVariableInfo> fragmentOutputs) {
        this.uniforms = uniforms;
        this.uniformBlocks = uniformBlocks;
        this.vertexInputs = vertexInputs;
        this.vertexOutputs = vertexOutputs;
        this.fragmentInputs = fragmentInputs;
        this.fragmentOutputs = fragmentOutputs;
        // Argument order is part of the hash: swapping two sets with the same contents changes the
        // value.
        this.layoutHash = Objects.hash(uniforms, uniformBlocks, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs);
    }

    /**
     * Checks that every output of the vertex stage is matched by an input of the fragment stage
     * with the same location, name and type. Outputs without a location ({@code -1}) need no match.
     *
     * @return True if every located vertex output has a matching fragment input
     */
    public boolean hasMatchingVaryings() {
        // Nested scan, costing vertex outputs times fragment inputs comparisons.
        for (ShaderVariableInfo vertOut : vertexOutputs) {
            boolean found = false;
            for (ShaderVariableInfo fragIn : fragmentInputs) {
                if (vertOut.location == fragIn.location
                        && vertOut.name.equals(fragIn.name)
                        && vertOut.type.equals(fragIn.type)) {
                    found = true;
                    break;
                }
            }
            // A match needs equal location, name and type. Fragment inputs not fed by any output
            // never cause a failure.
            if (!found && vertOut.location != -1) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ShaderProgramLayout other) {
            return other.layoutHash == layoutHash
                    && Objects.equals(uniforms, other.uniforms)
                    && Objects.equals(uniformBlocks, other.uniformBlocks)
                    && Objects.equals(vertexInputs, other.vertexInputs)
                    && Objects.equals(vertexOutputs, other.vertexOutputs)
                    && Objects.equals(fragmentInputs, other.fragmentInputs)
                    && Objects.equals(fragmentOutputs, other.fragmentOutputs);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return layoutHash;
    }

    @Override
    public String toString() {
        return "FShaderProgramLayout{" +
                "uniforms=" + uniforms +
                ", uniformBlocks=" + uniformBlocks +
                ", vertexInputs=" + vertexInputs +
                ", vertexOutputs=" + vertexOutputs +
                ", fragmentInputs=" + fragmentInputs +
                ", fragmentOutputs=" + fragmentOutputs +
                '}';
    }

    /**
     * Uniforms keyed by their name.
     */
    public Map<String, BlockMember> getUniforms() {
        return uniforms;
    }

    public Map<String, FUniformBlockDesc> getUniformBlocks() {
        return uniformBlocks;
    }

    public Set<ShaderVariableInfo> getVertexInputs() {
        return vertexInputs;
    }

    public Set<ShaderVariableInfo> getVertexOutputs() {
        return vertexOutputs;
    }

    public Set<ShaderVariableInfo> getFragmentInputs() {
        return fragmentInputs;
    }

    public Set<ShaderVariableInfo> getFragmentOutputs() {
        return fragmentOutputs;
    }
}
