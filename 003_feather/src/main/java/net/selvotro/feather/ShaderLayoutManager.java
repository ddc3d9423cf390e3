/*
 * Derives and caches a ShaderProgramLayout for each program key. On a cache miss, the
 * ShaderPreprocessor loads and parses the vertex and fragment sources. Their uniforms and uniform
 * blocks are then merged by name, each stage's inputs and outputs are copied into sets, and the
 * two stages are checked for linkage. The preprocessor is built once from the injected
 * ShaderSourceCache, so its per-shader cache is shared by every layout. A shader used by several
 * programs is therefore preprocessed once.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;

@Singleton
public class ShaderLayoutManager {
   private final ShaderPreprocessor preprocessor;
   private final Map<ShaderProgramKey, ShaderProgramLayout> layoutCache;

   @Inject
   public ShaderLayoutManager(ShaderSourceCache cache) {
      this.preprocessor = new ShaderPreprocessor(cache);
      this.layoutCache = new Object2ObjectArrayMap();
   }

   public ShaderProgramLayout getLayout(RenderPipeline3 pipeline) {
      return this.getLayout(pipeline.shaderProgramDesc);
   }

   public ShaderProgramLayout getLayout(ShaderProgramKey key) {
      // Only the key's shader ids feed the build, while the vertex format still takes part in key
      // equality, so keys that differ only in format get separate entries with equal layouts. A
      // failed build throws out of computeIfAbsent and records no entry.
      return (ShaderProgramLayout)this.layoutCache.computeIfAbsent(key, this::createLayoutFor);
   }

   /**
    * Parameter order is fragment first, then vertex.
    */
   public ShaderProgramLayout createLayout(class_2960 fragmentShader, class_2960 vertexShader) throws ShaderCompileException2 {
      try {
         ShaderProgramInfo vertexShaderProgram = this.preprocessor.getShader(vertexShader);
         ShaderProgramInfo fragmentShaderProgram = this.preprocessor.getShader(fragmentShader);
         Map<String, BlockMember> uniforms = new Object2ObjectArrayMap();
         Map<String, ShaderProgramDescription> uniformBlocks = new Object2ObjectArrayMap();

         for (UniformInfo uniform : fragmentShaderProgram.uniforms) {
            uniforms.put(uniform.name, uniform.toEntry());
         }

         // Vertex entries are written after fragment ones, so when both stages declare the same
         // name, the vertex stage's entry is the one kept; the same holds for uniform blocks
         // below.
         for (UniformInfo uniform : vertexShaderProgram.uniforms) {
            uniforms.put(uniform.name, uniform.toEntry());
         }

         for (UniformBlockInfo uniformBlock : fragmentShaderProgram.uniformBlocks) {
            uniformBlocks.put(uniformBlock.name, ShaderProgramDescription.fromSource(uniformBlock));
         }

         for (UniformBlockInfo uniformBlock : vertexShaderProgram.uniformBlocks) {
            uniformBlocks.put(uniformBlock.name, ShaderProgramDescription.fromSource(uniformBlock));
         }

         // The lists are copied into new sets, so duplicates collapse and the layout does not
         // share the preprocessor's cached lists.
         Set<ShaderVariableInfo> vertexInputs = new HashSet(vertexShaderProgram.inputs);
         Set<ShaderVariableInfo> vertexOutputs = new HashSet(vertexShaderProgram.outputs);
         Set<ShaderVariableInfo> fragmentInputs = new HashSet(fragmentShaderProgram.inputs);
         Set<ShaderVariableInfo> fragmentOutputs = new HashSet(fragmentShaderProgram.outputs);
         ShaderProgramLayout layout = new ShaderProgramLayout(uniforms, uniformBlocks, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs);
         // A mismatch is only logged; the layout is still returned and, through getLayout, cached.
         if (!layout.validateLinkage()) {
            FeatherLog.FeatherLogger.warn("FShaderProgramLayoutManager", "Shader linkage validation failed: vertex outputs don't match fragment inputs");
         }

         return layout;
      } catch (IOException | LexerException e) {
         throw new ShaderCompileException2("Failed to create layout", e);
      }
   }

   private ShaderProgramLayout createLayoutFor(ShaderProgramKey key) {
      try {
         return this.createLayout(key.getFragmentShader(), key.getVertexShader());
      } catch (ShaderCompileException2 e) {
         // Wrapped unchecked so the failure can leave the computeIfAbsent mapping function.
         throw new RuntimeException(e);
      }
   }
}
