/*
 * Draws extra tooltip parts from TooltipRenderers at three points inside renderTooltipInternal of
 * class_332: a title after the first pushPose, a description after the first drawManaged and a
 * footer after the first popPose. Each hook does nothing while TooltipRenderers.state holds no
 * current value. The footer hook clears that value, so whatever sets it covers only the next
 * tooltip drawn.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.TooltipRenderers;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_332.class)
public class GuiGraphicsTooltipMixin {

  /**
   * require and allow of 1 demand exactly one matching call, and CAPTURE_FAILHARD makes a mismatch
   * between these parameters and the target's locals fail rather than skip the hook.
   */
  @Inject(
      method = "renderTooltipInternal", at = @At(value = "INVOKE",
      target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", ordinal = 0,
      shift = At.Shift.AFTER
  ), require = 1, allow = 1, locals = LocalCapture.CAPTURE_FAILHARD
  )
  protected void
  renderTooltipBeforePush(
      class_327 font,
      List<class_5684> tooltipComponents,
      int mouseX,
      int mouseY,
      class_8000 positioner,
      class_2960 texture,
      CallbackInfo ci,
      Object object,
      int x,
      int y,
      int width,
      int height,
      Vector2ic vector2ic,
      int finalX,
      int finalY
  ) {
    if (TooltipRenderers.state.getCurrent() == null) {
      return;
    }

    // Draws through the context held by RenderMatrices, passing the captured finalX, finalY, x and
    // y locals as positions.
    TooltipRenderers.titleRenderer.get().render(
        RenderMatrices.getDrawContext(),
        TooltipRenderers.state.getCurrent(),
        finalX,
        finalY,
        x,
        y
    );
  }

  @Inject(
      method = "renderTooltipInternal",
      at = @At(
          target = "Lnet/minecraft/client/gui/GuiGraphics;drawManaged(Ljava/lang/Runnable;)V",
          value = "INVOKE",
          ordinal = 0,
          shift = At.Shift.AFTER
      ),
      require = 1, allow = 1, locals = LocalCapture.CAPTURE_FAILHARD
  )
  protected void
  renderTooltipAfterDraw(
      class_327 font,
      List<class_5684> tooltipComponents,
      int mouseX,
      int mouseY,
      class_8000 positioner,
      class_2960 texture,
      CallbackInfo ci,
      Object object,
      int x,
      int y,
      int width,
      int height,
      Vector2ic vector2ic,
      int finalX,
      int finalY
  ) {
    if (TooltipRenderers.state.getCurrent() == null) {
      return;
    }

    TooltipRenderers.descriptionRenderer.get().render(
        RenderMatrices.getDrawContext(),
        TooltipRenderers.state.getCurrent(),
        finalX,
        finalY,
        x,
        y
    );
  }

  @Inject(
      method = "renderTooltipInternal",
      at = @At(
          value = "INVOKE",
          target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V", ordinal = 0,
          shift = At.Shift.AFTER
      ),
      require = 1, allow = 1, locals = LocalCapture.CAPTURE_FAILHARD
  )
  protected void
  renderTooltipAfterPop(
      class_327 font,
      List<class_5684> tooltipComponents,
      int mouseX,
      int mouseY,
      class_8000 positioner,
      class_2960 texture,
      CallbackInfo ci
  ) {
    if (TooltipRenderers.state.getCurrent() == null) {
      return;
    }

    // The footer is skipped for an empty component list and gets zeros for every position, but the
    // state below is cleared in both cases.
    if (!tooltipComponents.isEmpty()) {
      TooltipRenderers.footerRenderer.get().render(
          RenderMatrices.getDrawContext(),
          TooltipRenderers.state.getCurrent(),
          0,
          0,
          0,
          0
      );
    }

    TooltipRenderers.state.setCurrent(null);
  }
}
