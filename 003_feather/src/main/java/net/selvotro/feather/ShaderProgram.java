/*
 * Wraps one linked GL program together with the layout it was built for. On construction it
 * queries every active uniform's location and every uniform block's index, then assigns each block
 * a binding point. applyUniforms checks that the shader data's layout matches, uploads each
 * uniform by name and binds the buffer ranges of the uniform blocks. refreshUniforms repeats the
 * queries after ShaderManager relinks the program. Two instances are equal when they wrap the same
 * GL program handle.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;

import net.selvotro.feather.Diagnostics.ConditionalLog;
import net.selvotro.feather.Diagnostics.FeatherException;
import net.minecraft.class_2960;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

/**
 * Represent a Feather shader program. Each ShaderProgram object references a shader program.
 * Each ShaderProgram is bound to a shader layout.
 *
 * As well as stores its uniform layout, this class stores the uniforms's available locations.
 */
public class ShaderProgram {
    private static final String LOG_TAG = "FShaderProgram";

    private final String debugName;
    private final ShaderProgramKey key;
    private final ShaderProgramLayout layout;

    private final int glProgram;

    /**
     * Not final because refreshUniforms replaces it; the two block maps are final and refilled in
     * place.
     */
    private Object2IntMap<String> uniformLocations;
    private final Object2IntMap<String> blockIndices;
    private final Object2IntMap<String> blockBindings;

    protected ShaderProgram(ShaderProgramKey key, ShaderProgramLayout layout, int glProgram) {
        this.key = key;
        this.layout = layout;
        this.glProgram = glProgram;
        this.debugName = String.format("(%s; %s)", this.key.getFragmentShader(), this.key.getVertexShader());
        this.uniformLocations = queryUniformLocations();
        // Block indices must be filled before bindings are assigned, since the assignment iterates
        // the blockIndices field.
        this.blockIndices = queryUniformBlocks();
        this.blockBindings = assignUniformBlockBindings();
    }

    /**
     * Apply every uniform linked with this program.
     */
    public void applyUniforms(ShaderProgramData shaderData) {
        // A layout mismatch throws before anything is uploaded.
        if (!shaderData.getLayout().equals(layout)) {
            throw new FeatherException(LOG_TAG, "Detected a layout mismatch between a shader data and a shader program" +
                    "\nShader program layout: {}" +
                    "\nShader data layout: {}", layout, shaderData.getLayout());
        }

        // A uniform whose name has no queried location goes to warnMissingUniform and is not
        // applied.
        for (AbstractUniform uniform : shaderData.getUniforms().values()) {
            if (uniformLocations.containsKey(uniform.getName())) {
                uniform.applyUniform(uniformLocations.getInt(uniform.getName()));
                continue;
            }

            warnMissingUniform(uniform.getName());
        }

        bindUniformBlocks(shaderData);
    }

    /**
     * Binds the uniform buffer ranges of the shader data's uniform blocks.
     */
    private void bindUniformBlocks(ShaderProgramData shaderData) {
        // Only entries whose info reports isArray are bound; a block name with no assigned binding
        // point logs a warning and is skipped.
        for (Map.Entry<String, ShaderVariableInfo2> entry : shaderData.getUniformBlocks().entrySet()) {
            String blockName = entry.getKey();
            ShaderVariableInfo2 info = entry.getValue();
            if (!info.isArray())
                continue;

            Integer bindingPoint = blockBindings.get(blockName);
            if (bindingPoint == null) {
                ConditionalLog.warnFormatted(LOG_TAG, "Uniform block '{}' not found in shader program '{}'", blockName, debugName);
                continue;
            }

            GL30.glBindBufferRange(GL31.GL_UNIFORM_BUFFER, bindingPoint, info.getType(), info.getOffset(), info.getSize());
        }
    }

    /**
     * Recalculate every uniform location, as locations may change after a shader recompilation.
     */
    public void refreshUniforms() {
        // Uniform locations, block indices and block bindings are all requeried and reapplied.
        this.uniformLocations = queryUniformLocations();
        // Indices are refilled before bindings, because the binding pass reads this map.
        this.blockIndices.clear();
        this.blockIndices.putAll(queryUniformBlocks());
        this.blockBindings.clear();
        this.blockBindings.putAll(assignUniformBlockBindings());
    }

    /**
     * The keys are the uniform names as GL reports them for the active uniforms.
     */
    private Object2IntMap<String> queryUniformLocations() {
        Object2IntMap<String> map = new Object2IntArrayMap<>();
        forEachUniform((name, type, size) -> map.put(name, GL20.glGetUniformLocation(getGlProgram(), name)));
        return map;
    }

    private Object2IntMap<String> queryUniformBlocks() {
        Object2IntMap<String> map = new Object2IntArrayMap<>();

        // GL numbers active uniform blocks 0 to count-1, so the loop index is the block index.
        int uniformBlocksCount = GL20.glGetProgrami(glProgram, GL31.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int idx = 0; idx < uniformBlocksCount; ++idx) {
            String name = GL31.glGetActiveUniformBlockName(glProgram, idx);
            map.put(name, idx);
        }
        return map;
    }

    /**
     * A block whose description has a version of zero or more uses that number as its binding
     * point. Any other block takes the lowest point no block here claims explicitly. Example: A
     * explicit 0, B and C without one gives B 1 and C 2. The map order decides which block gets
     * which free point.
     */
    private Object2IntMap<String> assignUniformBlockBindings() {
        Object2IntMap<String> map = new Object2IntArrayMap<>();

        int freeBindingPoint = 0;
        for (String key : blockIndices.keySet()) {
            int i = blockIndices.getInt(key);
            ShaderProgramDescription descr = layout.getUniformBlocks().get(key);
            int binding;
            if (descr == null || descr.version < 0) {
                while (isExplicitBinding(freeBindingPoint))
                    ++freeBindingPoint;
                binding = freeBindingPoint++;
            } else {
                binding = descr.version;
            }

            GL31.glUniformBlockBinding(glProgram, i, binding);
            map.put(key, binding);
        }
        return map;
    }

    /**
     * Scans every block of this program, so automatic points never collide with an explicit one.
     */
    private boolean isExplicitBinding(int point) {
        for (String name : blockIndices.keySet()) {
            ShaderProgramDescription d = layout.getUniformBlocks().get(name);
            if (d != null && d.version == point)
                return true;
        }
        return false;
    }

    private void warnMissingUniform(String name) {
        if (Feather.isDevelopmentMode()) {
            return;
        }
    }

    /**
     * One two-int buffer is split into two views that receive the length and type of each queried
     * uniform; names are read into a buffer of the maximum reported length.
     */
    private void forEachUniform(UniformVisitor visitor) {
        var uniformCount = GL20.glGetProgrami(glProgram, GL20.GL_ACTIVE_UNIFORMS);
        var maxLength = GL20.glGetProgrami(glProgram, GL20.GL_ACTIVE_UNIFORM_MAX_LENGTH);

        var lenType = BufferUtil.createIntBuffer(2);
        var len = BufferUtil.sliceInts(lenType, 0, 1);
        var type = BufferUtil.sliceInts(lenType, 1, 1);

        for (int i = 0; i < uniformCount; i++) {
            visitor.accept(GL20.glGetActiveUniform(glProgram, i, maxLength, len, type), type.get(0), len.get(0));
        }
    }

    public class_2960 getVertexLocation() {
        return key.getVertexShader();
    }

    public class_2960 getFragmentLocation() {
        return key.getFragmentShader();
    }

    public ShaderProgramKey getKey() {
        return key;
    }

    public int getGlProgram() {
        return glProgram;
    }

    public String getName() {
        return debugName;
    }

    @Override
    public int hashCode() {
        return glProgram;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows hashCode, which is the GL program handle, so the key and layout play no
        // part.
        if (!(obj instanceof ShaderProgram fsp)) {
            return false;
        }

        return this.hashCode() == fsp.hashCode();
    }

    @FunctionalInterface
    interface UniformVisitor {
        void accept(String name, int type, int length);
    }
}
