/*
 * Bundles a name with the uniforms, uniform blocks, inputs and outputs collected from one shader
 * into a read-only snapshot.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Uniforms, uniform blocks, inputs and outputs collected from a shader
 */
public class ShaderProgramInfo {
    public final String name;
    public final Set<UniformInfo> uniforms;
    public final Set<UniformBlockInfo> uniformBlocks;
    public final Set<ShaderVariableInfo> inputs;
    public final Set<ShaderVariableInfo> outputs;

    public ShaderProgramInfo(String name, Set<UniformInfo> uniforms, Set<UniformBlockInfo> uniformBlocks, Set<ShaderVariableInfo> inputs, Set<ShaderVariableInfo> outputs) {
        this.name = name;
        // Each set is copied and then wrapped as unmodifiable, so later changes to the caller's
        // set are not seen here. A null argument fails on the copy, but the elements themselves
        // are shared rather than copied.
        this.uniforms = Collections.unmodifiableSet(new HashSet<>(uniforms));
        this.uniformBlocks = Collections.unmodifiableSet(new HashSet<>(uniformBlocks));
        this.inputs = Collections.unmodifiableSet(new HashSet<>(inputs));
        this.outputs = Collections.unmodifiableSet(new HashSet<>(outputs));
    }
}
