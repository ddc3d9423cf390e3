/*
 * Takes over cooldown sprite draws passed in with a MixinExtras Operation and routes them to the
 * attack indicator module. Both entry points call the wrapped draw unchanged while that module is
 * unloaded and draw nothing when its shape is RING. Otherwise they pass the sprite to
 * drawCooldownSprite, which turns it into texture coordinates for the module's drawSprite.
 */
package net.selvotro.feather;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.AttackIndicatorModule.AttackIndicatorSettings.IndicatorShape;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public class CooldownRenderHook {

  /**
   * Looked up lazily through ElementRegistry, so the module is resolved on the first get() rather
   * than when this class loads.
   */
  private static final ElementSupplier<AttackIndicatorModule> settingsHolder =
      ElementRegistry.lazyOf(AttackIndicatorModule.class);

  /**
   * Skips the cooldown overlay when the attack indicator uses the "Ring" shape, and otherwise
   * draws it through the attack indicator.
   */
  public static void renderCooldownOverlay(class_332 context, RenderPipeline pipeline,
      class_2960 sprite, int x, int y, int width, int height,
      Operation<Void> drawSprite) {
    var settingsHolder = CooldownRenderHook.settingsHolder.get();
    if (!settingsHolder.isLoaded()) {
      drawSprite.call(context, pipeline, sprite, x, y, width, height);
      return;
    }

    if (settingsHolder.getContext().shape == IndicatorShape.RING) {
      return;
    }

    drawCooldownSprite(context, sprite, x, y, width, height, 1f);
  }

  public static void renderCooldownOverlayScaled(class_332 context, RenderPipeline pipeline,
      class_2960 sprite, int u, int v, int regionWidth, int regionHeight, int x, int y, int width,
      int height, Operation<Void> drawSprite) {
    var settingsHolder = CooldownRenderHook.settingsHolder.get();
    if (!settingsHolder.isLoaded()) {
      drawSprite.call(context, pipeline, sprite, u, v, regionWidth, regionHeight, x, y, width,
          height);
      return;
    }

    if (settingsHolder.getContext().shape == IndicatorShape.RING) {
      return;
    }

    // The progress factor is width over u. For example, width 9 with u 18 gives 0.5, halving the
    // horizontal texture span. The float cast avoids integer division, and u of 0 gives an
    // infinite or NaN factor.
    drawCooldownSprite(context, sprite, x, y, width, height, (float) width / u);
  }

  private static void drawCooldownSprite(class_332 context, class_2960 sprite, int x, int y,
      int width, int height, float percent) {
    // Wraps the matrix stack from method_51448() so the module can draw with the context's current
    // transform.
    GuiMatrixStack matrices = GuiMatrixStack.fromStack(context.method_51448());

    var guiSprite = ErrorGuard.getGuiSprite(sprite);
    float u0 = guiSprite.method_4594();
    float v0 = guiSprite.method_4593();
    // span of the sprite's texture coordinates, the horizontal one scaled by the progress
    float u1 = (guiSprite.method_4577() - guiSprite.method_4594()) * percent;
    float v1 = guiSprite.method_4575() - guiSprite.method_4593();

    var image = guiSprite.method_45852();
    settingsHolder.get().drawSprite(matrices, image, x, y, width, height, u0, v0, u1, v1);
  }
}
