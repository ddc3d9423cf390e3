/*
 * Under module id vulkanmod==0, this patches GlStateManager's texture upload and two state calls.
 * While TextureStateTracker's holder is active, _texImage2D is replaced by a direct
 * GL11.glTexImage2D call. That call takes each argument from the holder where one is present and
 * from the caller otherwise. _glBindFramebuffer and _viewport are skipped while the easter-egg
 * toggle is on, unless GlState reports it is applying its own state.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.nio.ByteBuffer;

import net.selvotro.feather.GlState;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.TextureStateTracker;
import net.selvotro.feather.Toggles;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(
   id = "vulkanmod==0"
)
@Mixin(
   value = {GlStateManager.class},
   remap = false
)
public class GlStateMixin {

   // Replaces the upload with overridden parameters where any are set
   @Inject(
      method = {"_texImage2D"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void modifyTexImage2D(
      int target,
      int level,
      int internalformat,
      int width,
      int height,
      int border,
      int format,
      int type,
      ByteBuffer buffer,
      CallbackInfo ci
   ) {
      // When the holder is inactive, nothing is changed and the original upload runs as called.
      if (TextureStateTracker.TextureStateHolder.isActive()) {
         TextureStateTracker.TextureStateHolder.TextureParams parameters = TextureStateTracker.TextureStateHolder.state;
         // Each override is applied on its own. For example, if only width holds 512, the upload
         // uses width 512 and the caller's values for the other seven parameters.
         if (parameters.target.isPresent()) {
            target = parameters.target.getAsInt();
         }

         if (parameters.level.isPresent()) {
            level = parameters.level.getAsInt();
         }

         if (parameters.internalFormat.isPresent()) {
            internalformat = parameters.internalFormat.getAsInt();
         }

         if (parameters.width.isPresent()) {
            width = parameters.width.getAsInt();
         }

         if (parameters.height.isPresent()) {
            height = parameters.height.getAsInt();
         }

         if (parameters.border.isPresent()) {
            border = parameters.border.getAsInt();
         }

         if (parameters.format.isPresent()) {
            format = parameters.format.getAsInt();
         }

         if (parameters.type.isPresent()) {
            type = parameters.type.getAsInt();
         }

         // The buffer always passes through unchanged. Cancelling after the direct GL11 call stops
         // GlStateManager's own body from uploading the texture a second time.
         GL11.glTexImage2D(target, level, internalformat, width, height, border, format, type, buffer);
         ci.cancel();
      }
   }

   @Unique
   private static boolean shouldCancelGlState() {
      // The isApplyingOwnState exception lets GlState's own framebuffer binds and viewport changes
      // through while the toggle blocks all other callers.
      return Toggles.isEasterEggOn() && !GlState.isApplyingOwnState();
   }

   @Inject(
      method = {"_glBindFramebuffer"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void cancelBindFramebuffer(CallbackInfo ci) {
      if (shouldCancelGlState()) {
         ci.cancel();
      }
   }

   @Inject(
      method = {"_viewport"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void cancelViewport(CallbackInfo ci) {
      if (shouldCancelGlState()) {
         ci.cancel();
      }
   }
}
