/*
 * Immutable snapshot of a shader's interface. Each set is copied into a new HashSet and wrapped as
 * unmodifiable, so later changes to the caller's sets don't show through and duplicates collapse
 * by equals.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ShaderInterface {
    public final String name;
    public final Set<Uniform> uniforms;
    public final Set<UniformBlock> blocks;
    public final Set<ShaderVariableInfo> inputs;
    public final Set<ShaderVariableInfo> outputs;

    public ShaderInterface(String name, Set<Uniform> uniforms, Set<UniformBlock> blocks,
                           Set<ShaderVariableInfo> inputs, Set<ShaderVariableInfo> outputs) {
        this.name = name;
        this.uniforms = Collections.unmodifiableSet(new HashSet<>(uniforms));
        this.blocks = Collections.unmodifiableSet(new HashSet<>(blocks));
        this.inputs = Collections.unmodifiableSet(new HashSet<>(inputs));
        this.outputs = Collections.unmodifiableSet(new HashSet<>(outputs));
    }
}
