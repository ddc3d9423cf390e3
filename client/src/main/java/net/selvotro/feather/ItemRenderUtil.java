/*
 * Shared rendering helpers for GUI and HUD code: font-width lookups, preset render types, settings
 * read through an injected CoreModule provider, a time-driven rainbow colour, and drawing of item
 * stacks with a durability bar and a count label. renderItemDecorated draws the item through
 * renderItemAtDepth and renderItem. It then draws the bar straight into a buffer and queues the
 * count label for the GUI_END phase. Every path that pushes the ErrorGuard matrix pops it again
 * before returning.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;
import org.lwjgl.opengl.GL11;

public class ItemRenderUtil {

  public static final int ITEM_SIZE = 12;
  private static final float BASE_SIZE = 8.0F;
  public static final int FULL_BRIGHT_LIGHT = 15728880;

  public static final Provider<CoreModule> configProvider =
      GuiceServices.getProvider(CoreModule.class);
  private static final Provider<GraphicsModule> stateProvider =
      GuiceServices.getProvider(GraphicsModule.class);

  public static final NineSlice SLOT_SPRITE =
      new NineSlice(UiTextures.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);
  public static final FeatherRenderType SEE_THROUGH_TYPE =
      FeatherRenderType.getTextGuiSeeThroughTypeLegacy(UiTextures.BACKGROUND_TEXTURE);
  public static final FeatherRenderType NORMAL_TYPE =
      FeatherRenderType.getTextGuiTypeLegacy(UiTextures.BACKGROUND_TEXTURE);

  public static final FeatherRenderType HUD_TYPE =
      FeatherRenderType.getGuiType(UiTextures.BACKGROUND_TEXTURE);

  private static final FeatherRenderType DEFAULT_TYPE =
      FeatherRenderType.getGuiSeeThroughType(UiTextures.BACKGROUND_TEXTURE);

  public static final FeatherRenderType BUFFER_TYPE = FeatherRenderType.createColor();
  public static final FeatherRenderType OUTLINE_TYPE =
      FeatherRenderType.createColorSeeThrough();
  public static final FeatherRenderType RECT_RENDERER =
      new FeatherRenderType(
          "rect_renderer_gui", LegacyRenderPipelines.getTexturedBuilder());
  /**
   * Captured once when the class loads, whereas getFontRenderer looks the font up on every call.
   */
  public static final class_327 FONT_RENDERER = class_310.method_1551().field_1772;

  private static class_327 getFontRenderer() {
    return class_310.method_1551().field_1772;
  }

  public static int getStringWidth(String text) {
    return getFontRenderer().method_1727(text);
  }

  public static int getTextWidth(class_2561 text) {
    return getFontRenderer().method_27525(text);
  }

  public static int getOrderedTextWidth(class_5481 text) {
    return getFontRenderer().method_30880(text);
  }

  public static float getBaseSize() {
    return BASE_SIZE;
  }

  /**
   * Returns 8 for non-root items and 9 for root ones.
   */
  public static float getSizeFor(boolean root) {
    return getBaseSize() + (root ? 1 : 0);
  }

  public static FeatherRenderType getRenderTypeFor(RenderMode mode) {
    // Any mode other than SEE_THROUGH, including null, gets NORMAL_TYPE; getTextLayerFor makes the
    // same split.
    return mode == RenderMode.SEE_THROUGH ? SEE_THROUGH_TYPE : NORMAL_TYPE;
  }

  public static class_327.class_6415 getTextLayerFor(RenderMode mode) {
    if (mode == RenderMode.SEE_THROUGH) {
      return class_327.class_6415.field_33994;
    }

    return class_327.class_6415.field_33993;
  }

  public static FeatherRenderType getHudRenderType() {
    return HUD_TYPE;
  }

  public static float getConfiguredAlpha() {
    return configProvider.get().getConfig().backgroundRadius;
  }

  public static float getInterpolatedValue(float partialTicks) {
    return configProvider.get().getCornerRadius(partialTicks);
  }

  public static ChromaMode getHudBackground() {
    return configProvider.get().getConfig().chromaMode;
  }

  public static CoreModule.CoreSettings getConfig() {
    return configProvider.get().getConfig();
  }

  public static int getRainbowColor() {
    // The colour cycles over a period of 50000 / chromaSpeed milliseconds, and the time's offset
    // within that period becomes the hue; e.g. chromaSpeed 10 gives a 5000 ms period, and 2500 ms
    // into it gives hue 0.5. Saturation and brightness stay at 0.8.
    double speed = 50000.0 / getConfig().chromaSpeed;
    long time = System.currentTimeMillis();
    double stateOffset = time % speed / speed;
    int stateColor = Color.HSBtoRGB((float) stateOffset, 0.8F, 0.8F);
    return stateColor;
  }

  public static void renderItemDecorated(
      class_1799 stack,
      int x,
      int y,
      float zIndex,
      boolean withDurabilityBar,
      boolean withOvershootCount) {
    if (stack == null) {
      return;
    }

    renderItemAtDepth(stack, x, y, zIndex);

    // The overlays get their own matrix level, so their translation does not carry over to later
    // drawing.
    ErrorGuard.pushMatrix();
    // Overlays are drawn in front of the item
    ErrorGuard.translate(0.0F, 0.0F, 300.0F + zIndex);

    if (stack.method_7986() && withDurabilityBar) {
      // Bar length runs from 13 pixels when undamaged toward 0 as damage nears the maximum; e.g.
      // half damage gives round(6.5) = 7.
      int j =
          (int) Math.round(13.0D - stack.method_7919() * 13.0D / stack.method_7936());
      // Applies the same ratio on a 0 to 255 scale; half damage gives 128, and the colour moves
      // from green toward red as damage grows.
      int blendValue =
          (int) Math.round(
              255.0D - stack.method_7919() * 255.0D / stack.method_7936());
      // Minus binds tighter than shift, so this is (255 - blendValue) << 16 in the red channel.
      int red = 255 - blendValue << 16;
      int green = blendValue << 8;
      int barColor = red | green;
      int borderColor = ((255 - blendValue) / 4 << 16) | 16128;

      ErrorGuard.pushMatrix();

      BufferSource renderBufferSource = BufferSource.create();

      class_287 renderer = renderBufferSource.getBuffer2(Fonts.solidRenderer);
      Transform transform = Transform.of3D(ErrorGuard.getMatrix());
      // All three rects start at x + 2, y + 13: a 13x2 black backing, a 12x1 strip in the border
      // colour, then the j-wide bar, drawn in that order.
      ShapeRenderer2.RectDrawer.drawRect(
          renderer, transform, x + 2, y + 13, 300.0F + zIndex, 13, 2, 0xFF000000);
      ShapeRenderer2.RectDrawer.drawRect(
          renderer, transform, x + 2, y + 13, 300.0F + zIndex, 12, 1, 0xFF000000 | borderColor);
      ShapeRenderer2.RectDrawer.drawRect(
          renderer, transform, x + 2, y + 13, 300.0F + zIndex, j, 1, 0xFF000000 | barColor);

      // Flushes the batched rects before the matrix level is popped.
      renderBufferSource.endAllBatches();

      ErrorGuard.popMatrix();
    }

    if (!withOvershootCount) {
      ErrorGuard.popMatrix();
      return;
    }

    int count = stack.method_7947();
    // Counts of 0 or 1 get no label.
    if (count <= 1) {
      ErrorGuard.popMatrix();
      return;
    }
    String counterLabel = String.valueOf(count);
    // The label's right edge lands at x + 17, so numbers of any width line up on the right.
    int width = getStringWidth(counterLabel);
    // The label is not drawn here; it is queued for the GUI_END phase together with a holder of
    // the current matrix.
    GuiceServices.getInstance(DeferredRenderQueue.class)
        .addInstance(
            RenderPhase.GUI_END,
            new StyledLabel(
                HashedKey.PRIMARY,
                new MatrixHolder(ErrorGuard.getMatrix()),
                (x + 19 - 2 - width),
                y + 6 + 3,
                FormattedText.fromString(counterLabel),
                Brushes.fromColorAntialiased(0xffffffff)));
    ErrorGuard.popMatrix();
  }

  public static void renderItem(class_1799 stack, int x, int y) {
    // Depth state is captured before it is changed and reset after the item is drawn; GL_LEQUAL
    // also lets fragments at equal depth pass.
    GlStateSnapshots.depthSnapshot.capture();
    // Depth testing and depth writes stay on while the item is drawn
    GlStateUtil.enableDepthTest();
    GlStateUtil.setDepthMask(true);
    GlStateUtil.setDepthFunc(GL11.GL_LEQUAL);

    ErrorGuard.getGuiGraphics().method_51427(stack, x, y);
    GlStateSnapshots.depthSnapshot.reset();
  }

  public static void renderItemAtDepth(class_1799 stack, int x, int y, float zIndex) {
    ErrorGuard.pushMatrix();
    ErrorGuard.translate(0.0F, 0.0F, zIndex);
    renderItem(stack, x, y);
    ErrorGuard.popMatrix();
  }

  /**
   * Static fields shared by all code; nothing in this class assigns them.
   */
  public static class RenderState {
    public static FeatherRenderType renderType;
    public static ItemRenderUtil.RenderMode renderMode;
    public static class_327.class_6415 fontLayer;
  }

  public static enum RenderMode {
    NORMAL,
    SEE_THROUGH;
  }
}
