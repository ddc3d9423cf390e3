package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.system.MemoryStack;

/**
 * A linked GL program built by ShaderManager, with the uniform locations and uniform block
 * bindings queried from it. Equality and hash follow the GL program id.
 */
public class ShaderProgram3 {

    private final ShaderProgramKey descriptor;
    private final ShaderProgramLayout layout;
    private final ShaderProgram2 program;
    private final ShaderProgramData samplerUnits;

    private Object2IntMap<String> uniformLocations;
    private Object2IntMap<String> uniformBlockBindings;

    public ShaderProgram3(ShaderProgramKey descriptor, ShaderProgramLayout layout, ShaderProgram2 program) {
        this.descriptor = descriptor;
        this.layout = layout;
        this.program = program;
        this.samplerUnits = new ShaderProgramData(layout);
        this.reload();
    }

    /**
     * Queries the uniform locations and binds the uniform blocks again, after a relink.
     */
    public void reload() {
        this.uniformLocations = this.queryUniforms();
        this.uniformBlockBindings = this.bindUniformBlocks();
    }

    private Object2IntMap<String> queryUniforms() {
        Object2IntMap<String> locations = new Object2IntArrayMap<>();
        int id = this.getGlId();
        int count = GL20C.glGetProgrami(id, GL20C.GL_ACTIVE_UNIFORMS);
        int maxLength = GL20C.glGetProgrami(id, GL20C.GL_ACTIVE_UNIFORM_MAX_LENGTH);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer size = stack.mallocInt(1);
            IntBuffer type = stack.mallocInt(1);
            for (int i = 0; i < count; i++) {
                String name = GL20C.glGetActiveUniform(id, i, maxLength, size, type);
                locations.put(name, GL20C.glGetUniformLocation(id, name));
            }
        }
        return locations;
    }

    private Object2IntMap<String> bindUniformBlocks() {
        Object2IntMap<String> bindings = new Object2IntArrayMap<>();
        int id = this.getGlId();
        int count = GL20C.glGetProgrami(id, GL31C.GL_ACTIVE_UNIFORM_BLOCKS);
        int next = 0;
        // Bindings the layout gives explicitly are skipped when handing out sequential ones, so
        // two blocks never share a binding point.
        Set<Integer> explicit = new HashSet<>();
        for (FUniformBlockDesc block : this.layout.getUniformBlocks().values()) {
            if (block != null && block.binding >= 0) explicit.add(block.binding);
        }
        for (int i = 0; i < count; i++) {
            String blockName = GL31C.glGetActiveUniformBlockName(id, i);
            FUniformBlockDesc block = this.layout.getUniformBlocks().get(blockName);
            // A binding from the layout wins; the others get sequential bindings.
            while (explicit.contains(next)) next++;
            int binding = block != null && block.binding >= 0 ? block.binding : next++;
            GL31C.glUniformBlockBinding(id, i, binding);
            bindings.put(blockName, binding);
        }
        return bindings;
    }

    public ShaderProgramKey getDescriptor() {
        return this.descriptor;
    }

    public ShaderProgram2 getProgram() {
        return this.program;
    }

    public int getGlId() {
        return this.program.getResourceId();
    }

    public ShaderProgramData getSamplerUnits() {
        return this.samplerUnits;
    }

    /**
     * True for a name the linked program has neither as a uniform nor as a uniform block: one the
     * compiler optimized out, which UniformUploader then never uploads.
     */
    public boolean isOptimizedOut(String name) {
        return !this.uniformLocations.containsKey(name) && !this.uniformBlockBindings.containsKey(name);
    }

    public int getUniformLocation(String name) {
        if (!this.uniformLocations.containsKey(name)) {
            throw new IllegalArgumentException("Uniform " + name + " not found in shader program " + this.descriptor);
        }
        return this.uniformLocations.getInt(name);
    }

    public int getUniformBlockBinding(String blockName) {
        if (!this.uniformBlockBindings.containsKey(blockName)) {
            throw new IllegalArgumentException("Unknown uniform block: " + blockName);
        }
        return this.uniformBlockBindings.getInt(blockName);
    }

    public void setUniform(int location, int value) {
        GL20C.glUniform1i(location, value);
    }

    public int getUniformValue(int location) {
        return GL20C.glGetUniformi(this.getGlId(), location);
    }

    public void close() {
        this.program.close();
    }

    @Override
    public int hashCode() {
        return this.getGlId();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ShaderProgram3 other && this.getGlId() == other.getGlId();
    }
}
