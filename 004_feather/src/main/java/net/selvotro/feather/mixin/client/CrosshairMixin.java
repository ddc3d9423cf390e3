/*
 * Wraps the first blitSprite call in the renderCrosshair method of class_329 and sets the blend
 * state around it. When CrosshairModule.shouldRender returns false, the original sprite draw runs,
 * and then the crosshair renderer from RenderDispatcher draws with the same position and size
 * arguments. When it returns true, neither draw happens inside this wrapper.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.RenderDispatcher;
import net.selvotro.feather.GuiMatrixStack;
import net.selvotro.feather.GlStateUtil;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class CrosshairMixin {
  @Unique
  private static final Provider<CrosshairModule> crosshairModule = GuiceServices.getProvider(CrosshairModule.class);

  @WrapOperation(
      method = "renderCrosshair",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
          ordinal = 0
      )
  )
  public void onRenderCrosshair(class_332 instance, RenderPipeline renderPipeline, class_2960 identifier, int i, int j, int k, int l, Operation<Void> original) {
    GlStateUtil.enableBlend();
    // Blend state is set before the branch, so it applies even when the original draw is skipped.
    GlStateUtil.blendFuncSeparate(770, 771, 1, 0);
    if (!crosshairModule.get().shouldRender()) {
      GlStateUtil.enableBlend();

      // Switches to a different blend function just for the original sprite; the custom renderer
      // then draws with the state this leaves behind.
      GlStateUtil.blendFuncSeparate(775, 769, 1, 0);
      original.call(instance, renderPipeline, identifier, i, j, k, l);

      // A fresh GuiMatrixStack is built for each call, so the custom renderer starts from its own
      // matrix state.
      RenderDispatcher.INSTANCE.getCrosshairRenderer().renderCrosshair(new GuiMatrixStack(), i, j, k, l);
    }
    // Blending is left enabled on both paths out of the wrapper.
    GlStateUtil.enableBlend();
  }
}
