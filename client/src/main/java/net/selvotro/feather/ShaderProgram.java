/*
 * Bundles a processed shader source string with sets describing its uniforms, uniform blocks,
 * inputs and outputs, kept as an immutable value once constructed.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ShaderProgram {

    public final String processedSource;
    public final Set<BlockMember> uniforms;
    public final Set<BlockInfo> uniformBlocks;
    public final Set<ShaderVariableInfo> inputs;
    public final Set<ShaderVariableInfo> outputs;

    public ShaderProgram(
            String processedSource,
            Set<BlockMember> uniforms,
            Set<BlockInfo> uniformBlocks,
            Set<ShaderVariableInfo> inputs,
            Set<ShaderVariableInfo> outputs
    ) {
        this.processedSource = processedSource;
        // Each set is copied into a new HashSet and wrapped read-only, so later changes to the
        // caller's set don't show here and callers can't modify these fields; a null set throws
        // NullPointerException.
        this.uniforms = Collections.unmodifiableSet(new HashSet<>(uniforms));
        this.uniformBlocks = Collections.unmodifiableSet(new HashSet<>(uniformBlocks));
        this.inputs = Collections.unmodifiableSet(new HashSet<>(inputs));
        this.outputs = Collections.unmodifiableSet(new HashSet<>(outputs));
    }
}
