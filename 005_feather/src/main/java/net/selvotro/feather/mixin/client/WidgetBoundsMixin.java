/*
 * Records the position and size passed to each render call of class_528.class_4272 and exposes
 * them through WidgetBounds accessors, whose setters let other code overwrite them. When
 * ChatFormatSettings is enabled, the same hook draws that renderer for the entry. It draws always
 * when matchesTarget accepts field_19138.method_248(), and otherwise only while the mouse's y lies
 * over the entry.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.WidgetBounds;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_332;
import net.minecraft.class_34;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_528.class_4272.class)
public class WidgetBoundsMixin implements WidgetBounds {

  @Shadow @Final private class_34 field_19138;
  @Unique private static final LazyInstance<ChatFormatSettings> widgetRendererProvider = LazyInstance.of(ChatFormatSettings.class);

  @Unique private int lastX = 0;
  @Unique private int lastY = 0;
  @Unique private int lastWidth = 0;
  @Unique private int lastHeight = 0;


  @Inject(
      method = "render", at = @At("HEAD")
  )
  public void captureWidgetBounds(
      class_332 DrawContext,
      int mouseX,
      int y,
      int x,
      int entryWidth,
      int entryHeight,
      int index,
      int mY,
      boolean hovered,
      float tickDelta,
      CallbackInfo ci
  ) {
    // Stored before the enabled check, so the bounds stay current while the feature is off; lastX
    // takes the fourth parameter, named x, not the one named mouseX.
    lastX = x;
    lastY = y;
    lastWidth = entryWidth;
    lastHeight = entryHeight;


    ChatFormatSettings renderer = widgetRendererProvider.get();

    if (!renderer.settings().enabled) {
      return;
    }

    boolean alwaysOnTop = renderer.matchesTarget(field_19138.method_248());
    double mY2 = MouseHelper.getMouseY();
    // The range is inclusive: with y 40 and entryHeight 20, any mouse y from 40 to 60 draws. The
    // renderer sits 16 below the entry's top, between beginDraw and popPose.
    if (alwaysOnTop || mY2 >= y && mY2 <= y + entryHeight) {
      RenderMatrices.beginDraw(DrawContext);
      renderer.render(alwaysOnTop, x, y + 16);
      RenderMatrices.popPose();
    }
  }


  @Override
  public int feather$getLastX() {
    return lastX;
  }

  @Override
  public int feather$getLastY() {
    return lastY;
  }

  @Override
  public int feather$getLastWidth() {
    return lastWidth;
  }

  @Override
  public int feather$getLastHeight() {
    return lastHeight;
  }

  @Override
  public void feather$setLastX(int lastX) {
    this.lastX = lastX;
  }

  @Override
  public void feather$setLastY(int lastY) {
    this.lastY = lastY;
  }

  @Override
  public void feather$setLastWidth(int lastWidth) {
    this.lastWidth = lastWidth;
  }

  @Override
  public void feather$setLastHeight(int lastHeight) {
    this.lastHeight = lastHeight;
  }
}
