/*
 * Presents an existing ShaderProgram3 through the ShaderProgram4 type. create builds a descriptor
 * with one empty vertex stage and the program's defines. It then asks OpenGL for the locations of
 * active sampler uniforms and the names of active uniform blocks; these GL queries need a current
 * context. The block bindings come from the wrapped program. The bridge reuses the wrapped
 * program's GL id and never destroys that program.
 */
package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;

@Deprecated
public class ShaderProgramBridge extends ShaderProgram4 {

    /**
     * Reports active and ignores toggle; one instance is shared by every bridge.
     */
    private static final Switchable noopFence = new Switchable() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void toggle() {
        }
    };

    private final ShaderProgram3 shaderProgram;
    /**
     * Maps a sampler name to its uniform location, filled once by create; only sampler uniforms
     * with a non-negative location are present.
     */
    private final Map<String, Integer> samplerLocations;

    private ShaderProgramBridge(
            ShaderProgramDesc desc,
            ShaderProgram3 shaderProgram,
            Map<String, Integer> samplerLocations,
            Map<String, Integer> uniformBufferBindings) {
        // Hands the superclass the wrapped program's GL id rather than a new program, the shared
        // fence and an empty map.
        super(desc, shaderProgram.getGlId(), noopFence, Map.of(), uniformBufferBindings);
        this.shaderProgram = shaderProgram;
        this.samplerLocations = samplerLocations;
    }

    public static ShaderProgramBridge create(ShaderProgram3 shaderProgram) {
        ShaderProgramDesc desc = buildDescriptor(shaderProgram);
        Map<String, Integer> samplerLocations = queryUniformLocations(shaderProgram.getGlId());
        Map<String, Integer> ubos = queryUniformBlockBindings(shaderProgram);
        return new ShaderProgramBridge(desc, shaderProgram, samplerLocations, ubos);
    }

    @Override
    public int getWidth(String name) {
        // Names missing from the sampler map give -1; known names read the value at that location
        // through the wrapped program.
        Integer location = samplerLocations.get(name);
        if (location == null) {
            return -1;
        }
        return shaderProgram.getUniformValue(location);
    }

    /**
     * Returns the wrapped shader program.
     */
    public ShaderProgram3 getShaderProgram() {
        return shaderProgram;
    }

    @Override
    public void close() {
        // Intentionally no-op; the wrapped program is not destroyed here
    }

    @Override
    public boolean isLoaded() {
        // Follows the validity of the wrapped program, since the bridge creates no program of its
        // own.
        return shaderProgram.getProgram().isValid();
    }

    private static ShaderProgramDesc buildDescriptor(ShaderProgram3 shaderProgram) {
        // Placeholder vertex shader with an empty source
        ShaderProgramKey legacy = shaderProgram.getDescriptor();
        ShaderSource placeholder = new ShaderSource(ShaderStage.VERTEX, legacy.getLocation().toString(), "");

        // Named after the toString of the legacy descriptor, with that descriptor's defines copied
        // over.
        return ShaderProgramDesc.builder(legacy.toString()).addStage(placeholder).addDefines(legacy.getDefines()).build();
    }

    private static Map<String, Integer> queryUniformLocations(int programId) {
        Map<String, Integer> out = new LinkedHashMap<>();

        // Active uniform indices run from 0 to this count minus one.
        int count = GL20.glGetProgrami(programId, GL31.GL_ACTIVE_UNIFORMS);
        for (int i = 0; i < count; i++) {
            int type = GL31.glGetActiveUniformsi(programId, i, GL31.GL_UNIFORM_TYPE);
            if (!ShaderProgram4.isSamplerType(type)) {
                continue;
            }
            String name = GL31.glGetActiveUniformName(programId, i);
            int location = GL20.glGetUniformLocation(programId, name);
            // glGetUniformLocation returns -1 when a name has no location; such samplers are left
            // out.
            if (location >= 0) {
                out.put(name, location);
            }
        }

        return out;
    }

    private static Map<String, Integer> queryUniformBlockBindings(ShaderProgram3 shaderProgram) {
        // LinkedHashMap keeps the entries in GL's index order, as in the sampler map.
        Map<String, Integer> out = new LinkedHashMap<>();

        int programId = shaderProgram.getGlId();
        int count = GL20.glGetProgrami(programId, GL31.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int i = 0; i < count; i++) {
            String name = GL31.glGetActiveUniformBlockName(programId, i);
            // The binding comes from the wrapped program's own record, not from a GL query.
            out.put(name, shaderProgram.getUniformBlockBinding(name));
        }

        return out;
    }
}
