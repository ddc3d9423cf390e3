/*
 * Wraps a linked GL program together with its key and layout. On construction it reads the active
 * uniform locations and the uniform block indices from GL, then assigns each block a binding
 * point. The binding step iterates the block indices, so the index query has to run before it.
 * Name lookups go through these maps and reject names GL does not report as active. Equality and
 * hash follow only the GL program id.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.nio.IntBuffer;

import net.minecraft.class_2960;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;

public class ShaderProgram {

    private static final NamedPreconditions logger = Assertions.assertThat("FShaderProgram");

    private final String name;

    private final GlProgram glProgram;

    private final ShaderKey key;
    private final ProgramLayout layout;

    /**
     * Not final because refreshUniforms replaces it.
     */
    private Object2IntMap<String> uniformLocations;
    private final Object2IntMap<String> uniformBlockIndices;
    private final Object2IntMap<String> uniformBlockBindings;

    private final ProgramUniforms data;

    protected ShaderProgram(ShaderKey key, ProgramLayout layout, GlProgram glProgram) {
        this.key = key;
        this.layout = layout;
        this.glProgram = glProgram;

        this.name = this.key.toString();
        this.uniformLocations = this.queryUniforms();
        this.uniformBlockIndices = this.queryUniformBlockIndices();
        // Writes binding points into the GL program as a side effect, not just into the returned
        // map.
        this.uniformBlockBindings = this.bindUniformBlocks();
        this.data = new ProgramUniforms(this.layout);
    }

    /**
     * Re-reads only the uniform locations. Block indices and bindings stay as set by the
     * constructor.
     */
    public void refreshUniforms() {
        this.uniformLocations = this.queryUniforms();
    }

    /**
     * Covers only the uniforms GL reports as active, with each location stored exactly as
     * glGetUniformLocation returns it.
     */
    private Object2IntMap<String> queryUniforms() {
        final Object2IntArrayMap<String> uniformLocations = new Object2IntArrayMap<>();
        this.forEachUniform((name, uniformType, uniformSize) -> {
            final int location = GL20.glGetUniformLocation(this.getGlId(), name);
            uniformLocations.put(name, location);
        });

        return uniformLocations;
    }

    private Object2IntMap<String> queryUniformBlockIndices() {
        final Object2IntMap<String> uniformBlocks = new Object2IntArrayMap<>();

        // Active block indices run from 0 to count minus 1, so the loop counter is the block
        // index.
        final int uniformBlockCount = GL20.glGetProgrami(this.getGlId(), GL31.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int i = 0; i < uniformBlockCount; i++) {
            final String uniformBlockName = GL31.glGetActiveUniformBlockName(this.getGlId(), i);
            uniformBlocks.put(uniformBlockName, i);
        }

        return uniformBlocks;
    }

    /**
     * A block whose layout entry has a size of 0 or more takes that value as its binding point.
     * Every other block takes the next value of a counter starting at 0. Example: block A with
     * layout value 3 and block B with no layout entry give A→3 and B→0. The counter advances only
     * for blocks without a layout value.
     */
    private Object2IntMap<String> bindUniformBlocks() {
        final Object2IntMap<String> bindings = new Object2IntArrayMap<>();

        int i = 0;
        for (final String blockName : this.uniformBlockIndices.keySet()) {
            final int blockIndex = this.uniformBlockIndices.getInt(blockName);
            final UniformBlock2 uniformBlock = this.layout.getUniformBlocks().get(blockName);
            final int binding;
            if (uniformBlock != null && uniformBlock.size >= 0) {
                // The layout overrides the binding
                binding = uniformBlock.size;
            } else {
                binding = i++;
            }

            GL31.glUniformBlockBinding(this.getGlId(), blockIndex, binding);
            bindings.put(blockName, binding);
        }

        return bindings;
    }

    /**
     * The two GL queries give the number of active uniforms and the longest name length, which
     * bounds each name read.
     */
    private void forEachUniform(UniformVisitor visitor) {
        final int GL_ACTIVE_UNIFORMS = 0x8B86;
        final int GL_ACTIVE_UNIFORM_MAX_LENGTH = 0x8B87;
        final int uniformCount = GL20.glGetProgrami(this.getGlId(), GL_ACTIVE_UNIFORMS);
        final int maxLength = GL20.glGetProgrami(this.getGlId(), GL_ACTIVE_UNIFORM_MAX_LENGTH);
        // One two-int buffer is split into two slices. Every glGetActiveUniform call overwrites
        // them, so the visitor must use the values at once.
        final IntBuffer resultBuffer = BufferAllocator.createIntBuffer(2);

        final IntBuffer uniformLength = BufferAllocator.slice(resultBuffer, 0, 1);
        final IntBuffer uniformType = BufferAllocator.slice(resultBuffer, 1, 1);

        for (int i = 0; i < uniformCount; ++i) {
            final String name = GL20.glGetActiveUniform(this.getGlId(), i, maxLength, uniformLength, uniformType);
            visitor.accept(name, uniformType.get(0), uniformLength.get(0));
        }
    }

    @FunctionalInterface
    interface UniformVisitor {
        void accept(String name, int type, int size);
    }

    public ProgramUniforms getData() {
        return this.data;
    }

    /**
     * Only names found by queryUniforms are known. Any other name goes to throwIllegalArgument
     * with the program name.
     */
    public int getUniformLocation(String name) {
        if (!this.uniformLocations.containsKey(name)) {
            logger.throwIllegalArgument("Uniform {} not found in shader program {}", name, this.name);
        }

        return this.uniformLocations.getInt(name);
    }

    /**
     * Throws for any block that was not active when the program was constructed.
     */
    public int getUniformBlockBinding(String blockName) {
        if (!this.uniformBlockBindings.containsKey(blockName)) {
            throw new IllegalArgumentException("Unknown uniform block: " + blockName);
        }

        return this.uniformBlockBindings.getInt(blockName);
    }

    /**
     * True only when the name is neither an active uniform nor an active block. Example: a sampler
     * declared in GLSL but never used is absent from both maps and gives true.
     */
    public boolean isOptimizedOut(String name) {
        if (this.uniformLocations.containsKey(name)) {
            return false;
        }

        return !this.uniformBlockIndices.containsKey(name);
    }

    public class_2960 getShaderId() {
        return this.key.getShaderId();
    }

    public class_2960 getProgramId() {
        return this.key.getProgramId();
    }

    public ShaderKey getKey() {
        return this.key;
    }

    public int getGlId() {
        return this.glProgram.getId();
    }

    public GlProgram getGlHandle() {
        return this.glProgram;
    }

    public String getName() {
        return this.name;
    }

    public void close() {
        this.glProgram.close();
    }

    /**
     * Two wrappers of the same GL program are equal even if their keys differ.
     */
    @Override
    public int hashCode() {
        return this.getGlId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof ShaderProgram other) {
            return this.getGlId() == other.getGlId();
        }

        return false;
    }

}
