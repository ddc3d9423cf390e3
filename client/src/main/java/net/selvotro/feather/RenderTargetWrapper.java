/*
 * Exposes a game render target (class_276) through RenderTargetHandle by reading ids and sizes
 * from it on each call, without caching. The static helpers do the id lookups and can be used
 * without a wrapper. getMainRenderTarget reads the client's main target through an accessor
 * interface. The casts fail with ClassCastException if the render device or the target's textures
 * are other implementations.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.mixin.core.MinecraftClientAccessor;
import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_276;
import net.minecraft.class_310;

public class RenderTargetWrapper implements RenderTargetHandle {
   private final class_276 target;

   public RenderTargetWrapper(class_276 target) {
      this.target = target;
   }

   @Override
   public Object getHandle() {
      return this.target;
   }

   @Override
   public int getFramebufferId() {
      return framebufferIdOf(this.target);
   }

   @Override
   public int getColorTextureId() {
      return colorTextureIdOf(this.target);
   }

   @Override
   public int getDepthTextureId() {
      return depthTextureIdOf(this.target);
   }

   @Override
   public int getWidth() {
      return this.target.field_1482;
   }

   @Override
   public int getHeight() {
      return this.target.field_1481;
   }

   public static int framebufferIdOf(class_276 target) {
      class_10868 c = (class_10868)target.method_30277();
      class_10868 d = (class_10868)target.method_30278();
      // The id comes from the first texture's method_68426, given the device's method_68401 result
      // and the second texture, so it is looked up again on every call.
      return c.method_68426(((class_10865)RenderSystem.getDevice()).method_68401(), d);
   }

   public static int colorTextureIdOf(class_276 target) {
      // Reads the GL id from the texture returned by method_30277.
      return ((class_10868)target.method_30277()).method_68427();
   }

   public static int depthTextureIdOf(class_276 target) {
      // Reads the GL id from the texture returned by method_30278.
      return ((class_10868)target.method_30278()).method_68427();
   }

   public static class_276 getMainRenderTarget() {
      // Uses the accessor on the client instance (class_310.method_1551) rather than a public
      // getter.
      return ((MinecraftClientAccessor)class_310.method_1551()).getTrueMainRenderTarget();
   }
}
