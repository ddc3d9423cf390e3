/*
 * Builds shader program layouts by preprocessing one shader source twice: once with
 * F_VERTEX_SHADER added for the vertex stage, and once with only the caller's defines for the
 * fragment stage. Uniforms and uniform blocks from both passes are merged by name, and stage
 * inputs and outputs are copied into sets. getLayout caches one layout per ShaderProgramKey.
 * clearCache resets both the preprocessor and that cache, so the next lookup reprocesses the
 * source.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.apache.logging.log4j.Logger;

@Singleton
public class LayoutManager {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FShaderProgramLayoutManager");

    private final GlslPreprocessor shaderProcessor;
    /**
     * Array-backed map that is searched linearly, so lookup cost grows with the number of distinct
     * program keys cached.
     */
    private final Map<ShaderProgramKey, ShaderProgramLayout> layoutCache;

    @Inject
    public LayoutManager(ShaderContentLoader contentManager) {
        this.shaderProcessor = new GlslPreprocessor(contentManager);
        this.layoutCache = new Object2ObjectArrayMap<>();
    }

    public ShaderProgramLayout getLayout(RenderPipeline3 pipeline) {
        return getLayout(pipeline.shaderProgramDesc);
    }

    public ShaderProgramLayout getLayout(ShaderProgramKey shaderDesc) {
        // A failure in loadLayout comes out here as an unchecked RuntimeException, and under the
        // Map contract no entry is stored, so a later call tries again.
        return this.layoutCache.computeIfAbsent(shaderDesc, this::loadLayout);
    }

    public ShaderProgramLayout createLayout(
            class_2960 shaderLocation, Map<String, String> userDefines) throws ShaderLayoutException {
        try {
            // Process the vertex shader stage with F_VERTEX_SHADER defined
            ShaderProgram vertProcessed =
                    this.shaderProcessor.loadShaderWithDefines(shaderLocation, withVertexDefine(userDefines));
            // Process the fragment shader stage with only the user defines
            ShaderProgram fragProcessed =
                    this.shaderProcessor.loadShaderWithDefines(shaderLocation, userDefines);

            // Merge metadata from both stages
            Map<String, BlockMember> uniformMap = new Object2ObjectArrayMap<>();
            Map<String, FUniformBlockDesc> uniformBlockMap = new Object2ObjectArrayMap<>();

            // Fragment entries go in first so the vertex loop below overwrites them; if both
            // stages declare uniform "u", the vertex stage's BlockMember is the one kept.
            for (BlockMember uniform : fragProcessed.uniforms) {
                uniformMap.put(uniform.name, uniform);
            }
            for (BlockMember uniform : vertProcessed.uniforms) {
                // The vertex entries take precedence
                uniformMap.put(uniform.name, uniform);
            }

            for (BlockInfo block : fragProcessed.uniformBlocks) {
                uniformBlockMap.put(block.name, new FUniformBlockDesc(block));
            }

            for (BlockInfo block : vertProcessed.uniformBlocks) {
                // The vertex entries take precedence
                uniformBlockMap.put(block.name, new FUniformBlockDesc(block));
            }

            // Shader linkage (vertex outputs -> fragment inputs)
            Set<ShaderVariableInfo> vertexInputs = new HashSet<>(vertProcessed.inputs);
            Set<ShaderVariableInfo> vertexOutputs = new HashSet<>(vertProcessed.outputs);
            Set<ShaderVariableInfo> fragmentInputs = new HashSet<>(fragProcessed.inputs);
            Set<ShaderVariableInfo> fragmentOutputs = new HashSet<>(fragProcessed.outputs);

            ShaderProgramLayout layout = new ShaderProgramLayout(
                    uniformMap, uniformBlockMap, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs);

            // A varying mismatch is only logged; the layout is still returned and cached.
            if (!layout.hasMatchingVaryings()) {
                logger.warn("Shader linkage validation failed: vertex outputs don't match fragment inputs");
            }

            return layout;
        } catch (IOException | LexerException e) {
            throw new ShaderLayoutException("Failed to create layout", e);
        }
    }

    private static Map<String, String> withVertexDefine(Map<String, String> userDefines) {
        // Works on a copy so the caller's map, which is also used for the fragment pass, never
        // gains F_VERTEX_SHADER; a caller value under that key is replaced by "1".
        Map<String, String> vertexDefines = new HashMap<>(userDefines);
        vertexDefines.put("F_VERTEX_SHADER", "1");
        return vertexDefines;
    }

    /**
     * Runs the same two preprocessing passes as createLayout and discards their results, so errors
     * surface as checked exceptions without touching the layout cache.
     */
    public void validate(ShaderProgramKey shaderDesc) throws IOException, ShaderLayoutException, LexerException {
        this.shaderProcessor.loadShaderWithDefines(shaderDesc.getLocation(), withVertexDefine(shaderDesc.getDefines()));
        this.shaderProcessor.loadShaderWithDefines(shaderDesc.getLocation(), shaderDesc.getDefines());
    }

    public void clearCache() {
        this.shaderProcessor.invalidateAll();
        this.layoutCache.clear();
    }

    private ShaderProgramLayout loadLayout(ShaderProgramKey shaderDesc) {
        try {
            return createLayout(shaderDesc.getLocation(), shaderDesc.getDefines());
        } catch (ShaderLayoutException e) {
            throw new RuntimeException(e);
        }
    }
    
}
