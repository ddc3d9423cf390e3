/*
 * Holds two static program keys for the blit shaders, both created once at class load with the
 * same vertex format and read through getters.
 */
package net.selvotro.feather;

import net.minecraft.class_290;

public class CoreShaders2 {
   private static final ShaderProgramKey blit;

   public static ShaderProgramKey getBlit() {
      return blit;
   }

   static {
      blit = ShaderProgramKey.create(class_290.field_1585, "core/blit.glsl");
      blitOpaque = ShaderProgramKey.create(class_290.field_1585, "core/blit_opaque.glsl");
   }

   private static final ShaderProgramKey blitOpaque;

   public static ShaderProgramKey getBlitOpaque() {
      return blitOpaque;
   }
}
