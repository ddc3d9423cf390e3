/*
 * Collects a shader's uniforms, uniform blocks, inputs and outputs into four separate maps keyed
 * by name. Adding a name that already exists in the same map replaces the earlier entry, while the
 * same name may appear as both an input and an output. The getters return new HashSet copies of
 * the map values, so changing a returned set never changes the registry.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registry that holds all the information about the shader's input/output/uniforms
 * Use this class to collect shader information while parsing with ANTLR
 */
public class ShaderInfoRegistry {
    private final Map<String, UniformInfo> uniforms = new HashMap<>();
    private final Map<String, UniformBlockInfo> uniformBlocks = new HashMap<>();
    private final Map<String, ShaderVariableInfo> inputs = new HashMap<>();
    private final Map<String, ShaderVariableInfo> outputs = new HashMap<>();

    public void addUniform(String name, GlslType type) {
        uniforms.put(name, new UniformInfo(name, type));
    }

    public void addUniformBlock(String name, int binding, Map<String, UniformInfo> uniformsInBlock) {
        uniformBlocks.put(name, new UniformBlockInfo(name, binding, uniformsInBlock));
    }

    public void addInput(String name, String type, int location) {
        // The location is stored as given, so -1 passes through when the declaration had no layout
        // location.
        inputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.ShaderVariableType.IN, location));
    }

    public void addOutput(String name, String type, int location) {
        outputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.ShaderVariableType.OUT, location));
    }

    public Set<UniformInfo> getUniforms() {
        return new HashSet<>(uniforms.values());
    }

    public Set<UniformBlockInfo> getUniformBlocks() {
        return new HashSet<>(uniformBlocks.values());
    }

    public Set<ShaderVariableInfo> getInputs() {
        return new HashSet<>(inputs.values());
    }

    public Set<ShaderVariableInfo> getOutputs() {
        return new HashSet<>(outputs.values());
    }
}
