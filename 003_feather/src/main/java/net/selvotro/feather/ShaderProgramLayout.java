/*
 * Describes a linked program's interface: uniforms, uniform blocks, and the input and output
 * variable sets of both stages. ShaderLayoutManager builds it from two preprocessed shaders, and
 * ShaderProgramData reads its uniform and block maps to create per-program state. Equality and
 * hashing cover all six collections, so two layouts built separately from the same sources compare
 * equal. Linkage between stages is checked on demand by validateLinkage rather than at
 * construction.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ShaderProgramLayout {
   private final Map<String, ShaderPropertyEntry> uniforms;
   private final Map<String, ShaderProgramDescription> uniformBlocks;
   private final Set<ShaderVariableInfo> vertexInputs;
   private final Set<ShaderVariableInfo> vertexOutputs;
   private final Set<ShaderVariableInfo> fragmentInputs;
   private final Set<ShaderVariableInfo> fragmentOutputs;
   private final int hash;

   public ShaderProgramLayout(Map<String, ShaderPropertyEntry> uniforms, Map<String, ShaderProgramDescription> uniformBlocks, Set<ShaderVariableInfo> vertexInputs, Set<ShaderVariableInfo> vertexOutputs, Set<ShaderVariableInfo> fragmentInputs, Set<ShaderVariableInfo> fragmentOutputs) {
      // Collections are stored as passed, not copied. The hash is taken once here, so mutating
      // them afterwards leaves hashCode reflecting the old contents.
      this.uniforms = uniforms;
      this.uniformBlocks = uniformBlocks;
      this.vertexInputs = vertexInputs;
      this.vertexOutputs = vertexOutputs;
      this.fragmentInputs = fragmentInputs;
      this.fragmentOutputs = fragmentOutputs;
      this.hash = Objects.hash(new Object[]{uniforms, uniformBlocks, vertexInputs, vertexOutputs, fragmentInputs, fragmentOutputs});
   }

   // Every vertex output with an explicit location needs a fragment input with the same location, name and type.
   public boolean validateLinkage() {
      // Example: a vertex output at location 0 named "texCoord" of type vec2 matches a fragment
      // input with the same three values; if the fragment side names it "uv", nothing matches and
      // false is returned. With no vertex outputs the result is true.
      for (ShaderVariableInfo vertexOut : this.vertexOutputs) {
         boolean matched = false;
         for (ShaderVariableInfo fragmentIn : this.fragmentInputs) {
            if (vertexOut.location == fragmentIn.location && vertexOut.name.equals(fragmentIn.name) && vertexOut.type.equals(fragmentIn.type)) {
               matched = true;
               break;
            }
         }

         // Unmatched outputs at location -1 are tolerated, and fragment inputs with no vertex
         // counterpart are never examined.
         if (!matched && vertexOut.location != -1) {
            return false;
         }
      }

      return true;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         // The same class, the same cached hash and equal contents are needed for equality.
         ShaderProgramLayout that = (ShaderProgramLayout) o;
         return this.hash == that.hash
            && Objects.equals(this.uniforms, that.uniforms)
            && Objects.equals(this.uniformBlocks, that.uniformBlocks)
            && Objects.equals(this.vertexInputs, that.vertexInputs)
            && Objects.equals(this.vertexOutputs, that.vertexOutputs)
            && Objects.equals(this.fragmentInputs, that.fragmentInputs)
            && Objects.equals(this.fragmentOutputs, that.fragmentOutputs);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public String toString() {
      return "FShaderProgramLayout{uniforms=" + String.valueOf(this.uniforms) + ", uniformBlocks=" + String.valueOf(this.uniformBlocks) + ", vertexInputs=" + String.valueOf(this.vertexInputs) + ", vertexOutputs=" + String.valueOf(this.vertexOutputs) + ", fragmentInputs=" + String.valueOf(this.fragmentInputs) + ", fragmentOutputs=" + String.valueOf(this.fragmentOutputs) + "}";
   }

   /**
    * Getters hand out the stored collections themselves, so a caller's change alters this layout
    * but not its cached hash.
    */
   public Map<String, ShaderPropertyEntry> getUniforms() {
      return this.uniforms;
   }

   public Map<String, ShaderProgramDescription> getUniformBlocks() {
      return this.uniformBlocks;
   }

   public Set<ShaderVariableInfo> getVertexInputs() {
      return this.vertexInputs;
   }

   public Set<ShaderVariableInfo> getVertexOutputs() {
      return this.vertexOutputs;
   }

   public Set<ShaderVariableInfo> getFragmentInputs() {
      return this.fragmentInputs;
   }

   public Set<ShaderVariableInfo> getFragmentOutputs() {
      return this.fragmentOutputs;
   }
}
