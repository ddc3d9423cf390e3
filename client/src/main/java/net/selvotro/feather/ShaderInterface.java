/*
 * Records a shader's uniforms, uniform blocks, inputs and outputs, each in its own map keyed by
 * name. Adding an entry whose name is already present replaces the earlier entry. Getters return a
 * fresh HashSet of the values, so changing a returned set leaves the interface unchanged, and no
 * insertion order is kept.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShaderInterface {
    private final Map<String, BlockMember> uniforms;
    private final Map<String, BlockInfo> uniformBlocks;
    private final Map<String, ShaderVariableInfo> inputs;
    private final Map<String, ShaderVariableInfo> outputs;

    public ShaderInterface() {
        this.uniforms = new HashMap<>();
        this.uniformBlocks = new HashMap<>();
        this.inputs = new HashMap<>();
        this.outputs = new HashMap<>();
    }

    public void addUniform(String name, GlslType type) {
        this.uniforms.put(name, new BlockMember(name, type));
    }

    public void addUniformBlock(String name, int binding, Map<String, BlockMember> data) {
        this.uniformBlocks.put(name, new BlockInfo(name, binding, data));
    }

    /**
     * attr is the input's attribute slot; outputs take a target index the same way.
     */
    public void addInput(String name, String type, int attr) {
        this.inputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.ShaderVariableType.IN, attr));
    }

    public void addOutput(String name, String type, int target) {
        this.outputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.ShaderVariableType.OUT, target));
    }

    /**
     * Builds a new set on every call; repeated calls in a loop copy the map each time.
     */
    public Set<BlockMember> getUniforms() {
        return new HashSet<>(this.uniforms.values());
    }

    public Set<BlockInfo> getUniformBlocks() {
        return new HashSet<>(this.uniformBlocks.values());
    }

    public Set<ShaderVariableInfo> getInputs() {
        return new HashSet<>(this.inputs.values());
    }

    public Set<ShaderVariableInfo> getOutputs() {
        return new HashSet<>(this.outputs.values());
    }
}
