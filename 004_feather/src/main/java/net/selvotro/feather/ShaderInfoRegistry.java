/*
 * Keeps four name-keyed maps that the add methods fill and the getters read back as sets. Each add
 * replaces any earlier entry under the same name, so the last declaration with a given name wins.
 * Each getter copies the current values into a fresh HashSet.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the uniforms, uniform blocks, inputs and outputs found in a shader, keyed by name.
 */
public class ShaderInfoRegistry {
    private final Map<String, Uniform> uniforms;
    private final Map<String, UniformBlock> uniformBlocks;
    private final Map<String, ShaderVariableInfo> inputs;
    private final Map<String, ShaderVariableInfo> outputs;

    public ShaderInfoRegistry() {
        uniforms = new HashMap<>();
        uniformBlocks = new HashMap<>();
        inputs = new HashMap<>();
        outputs = new HashMap<>();
    }

    public void addUniform(String name, UniformType type) {
        // A second uniform with the same name replaces the first; the other three add methods
        // behave the same way in their own maps.
        uniforms.put(name, new Uniform(name, type));
    }

    public void addUniformBlock(String name, int binding, Map<String, Uniform> members) {
        uniformBlocks.put(name, new UniformBlock(name, binding, members));
    }

    public void addInput(String name, String type, int location) {
        inputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.VarType.IN, location));
    }

    public void addOutput(String name, String type, int location) {
        outputs.put(name, new ShaderVariableInfo(name, type, ShaderVariableInfo.VarType.OUT, location));
    }

    public Set<Uniform> getUniforms() {
        // A new set is built on each call, so callers may change it without affecting the
        // registry, and later adds do not appear in a set already returned.
        return new HashSet<>(uniforms.values());
    }

    public Set<UniformBlock> getUniformBlocks() {
        return new HashSet<>(uniformBlocks.values());
    }

    public Set<ShaderVariableInfo> getInputs() {
        return new HashSet<>(inputs.values());
    }

    public Set<ShaderVariableInfo> getOutputs() {
        return new HashSet<>(outputs.values());
    }
}
