/*
 * Derives and caches the ProgramLayout of a shader. The same source is compiled twice, once with
 * F_VERTEX_SHADER set for the vertex stage and once without it for the fragment stage. The two
 * resulting interfaces are then merged into one layout of uniforms, uniform blocks, and stage
 * inputs and outputs. getLayout serves layouts from a cache keyed by ShaderKey and builds missing
 * ones through buildLayout. createLayout can also be called directly, which neither reads nor
 * fills the cache.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.apache.logging.log4j.Logger;

@Singleton
public class ShaderLayoutManager {
    private static final Logger logger = DevLog.getLogger("FShaderProgramLayoutManager");

    private final ShaderCompiler shaderCompiler;
    /**
     * This is an array-backed map that looks keys up by scanning. Each key is built once as long
     * as building succeeds; if buildLayout throws, nothing is stored and the next call tries
     * again.
     */
    private final Map<ShaderKey, ProgramLayout> layoutCache;

    @Inject
    public ShaderLayoutManager(ShaderSourceCache shaderSourceCache) {
        this.shaderCompiler = new ShaderCompiler(shaderSourceCache);
        this.layoutCache = new Object2ObjectArrayMap<>();
    }

    public ProgramLayout getLayout(RenderPipeline3 pipeline) {
        return getLayout(pipeline.shader);
    }

    public ProgramLayout getLayout(ShaderKey key) {
        return layoutCache.computeIfAbsent(key, this::buildLayout);
    }

    public ProgramLayout createLayout(class_2960 shaderLocation, Map<String, String> defines) throws ShaderLayoutException {
        try {
            // Copies the map so the caller's defines stay untouched and the vertex flag does not
            // leak into the fragment compile.
            Map<String, String> vertexDefines = new HashMap<>(defines);
            vertexDefines.put("F_VERTEX_SHADER", "1");

            HashMap<String, String> fragmentDefines = new HashMap<>(defines);

            ShaderInterface vertexInterface = shaderCompiler.compile(shaderLocation, vertexDefines);
            ShaderInterface fragmentInterface = shaderCompiler.compile(shaderLocation, fragmentDefines);

            // create merged layout
            Map<String, Uniform2> uniforms = new Object2ObjectArrayMap<>();
            Map<String, UniformBlock2> blocks = new Object2ObjectArrayMap<>();

            // Fragment entries go in first and vertex entries second, so a uniform declared in
            // both stages ends up with the vertex stage's variable.
            for (var uniform : fragmentInterface.uniforms) {
                uniforms.put(uniform.name, uniform.toVariable());
            }

            for (var uniform : vertexInterface.uniforms) {
                uniforms.put(uniform.name, uniform.toVariable());
            }

            // Blocks follow the same order as uniforms, so the vertex stage's version of a shared
            // block name wins.
            for (var block : fragmentInterface.blocks) {
                blocks.put(block.name, UniformBlock2.fromDescriptor(block));
            }

            for (var block : vertexInterface.blocks) {
                blocks.put(block.name, UniformBlock2.fromDescriptor(block));
            }

            var vertexInputs = new HashSet<>(vertexInterface.inputs);
            var vertexOutputs = new HashSet<>(vertexInterface.outputs);
            var fragmentInputs = new HashSet<>(fragmentInterface.inputs);
            var fragmentOutputs = new HashSet<>(fragmentInterface.outputs);

            ProgramLayout layout = new ProgramLayout(uniforms, blocks, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs);

            // A mismatch between the stages is only logged, and the layout is still returned and
            // cached.
            if (!layout.validateVaryings()) {
                logger.warn("Shader linkage validation failed: vertex outputs don't match fragment inputs");
            }

            return layout;
        } catch (IOException | LexerException e) {
            throw new ShaderLayoutException("Failed to create layout", e);
        }
    }

    private ProgramLayout buildLayout(ShaderKey key) {
        try {
            return createLayout(key.getId(), key.getDefines());
        } catch (ShaderLayoutException e) {
            // The computeIfAbsent mapping function cannot throw checked exceptions, so the failure
            // is rethrown unchecked and the key stays uncached.
            throw new RuntimeException(e);
        }
    }
}
