/*
 * Identifies a shader program by vertex format plus vertex and fragment shader identifiers, and
 * serves as a hash key, for example for the layout cache. Two factories build identifiers from
 * strings through Identifiers.feather or Identifiers.minecraft; the third takes ready identifiers.
 * The hash is computed once in the constructor, and all three fields are final.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_2960;

import java.util.Objects;

public class ShaderProgramKey {
   private final VertexFormat vertexFormat;
   private final class_2960 vertexShader;
   private final class_2960 fragmentShader;
   private final int hash;

   public static ShaderProgramKey of(VertexFormat vertexFormat, String vertexShader, String fragmentShader) {
      return new ShaderProgramKey(vertexFormat, Identifiers.feather(vertexShader), Identifiers.feather(fragmentShader));
   }

   public static ShaderProgramKey ofPaths(VertexFormat vertexFormat, String vertexShader, String fragmentShader) {
      return new ShaderProgramKey(vertexFormat, Identifiers.minecraft(vertexShader), Identifiers.minecraft(fragmentShader));
   }

   public static ShaderProgramKey of(VertexFormat vertexFormat, class_2960 vertexShader, class_2960 fragmentShader) {
      return new ShaderProgramKey(vertexFormat, vertexShader, fragmentShader);
   }

   protected ShaderProgramKey(VertexFormat vertexFormat, class_2960 vertexShader, class_2960 fragmentShader) {
      this.vertexFormat = vertexFormat;
      this.vertexShader = vertexShader;
      this.fragmentShader = fragmentShader;
      // vertexFormat may be null and then contributes 0, but both shader ids must be non-null
      // because their hashCode is called here.
      this.hash = Functions.hashIntArray(vertexFormat != null ? vertexFormat.hashCode() : 0, this.vertexShader.hashCode(), this.fragmentShader.hashCode());
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof ShaderProgramKey)) {
         return false;
      } else {
         // Two keys are equal when their vertex formats and both shader ids match.
         ShaderProgramKey other = (ShaderProgramKey) obj;
         // The cached hash is compared first as a cheap reject; the format is compared
         // null-tolerantly, while the shader ids use equals directly.
         return this.hash == other.hash && Objects.equals(this.vertexFormat, other.vertexFormat) && this.vertexShader.equals(other.vertexShader) && this.fragmentShader.equals(other.fragmentShader);
      }
   }

   public VertexFormat getVertexFormat() {
      return this.vertexFormat;
   }

   public class_2960 getVertexShader() {
      return this.vertexShader;
   }

   public class_2960 getFragmentShader() {
      return this.fragmentShader;
   }
}
