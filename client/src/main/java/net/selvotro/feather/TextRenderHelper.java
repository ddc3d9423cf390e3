/*
 * Draws text with the client's font, mostly into one shared BufferSource that each top-level
 * method flushes with endAllBatches before returning. The public drawX methods fill in defaults,
 * resolve ColorSetting and chroma colors, and hand the drawing to TextDrawer, whose methods write
 * into a caller-supplied buffer and never flush. Chroma String text takes one of two paths:
 * per-character wave colors in ChromaMode.NORMAL, otherwise one breathing color for the whole
 * string. Each draw returns the x where the text ends, truncated to int, so callers can place more
 * text after it.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4597;
import net.minecraft.class_5481;

/**
 * This class is used to render text in the game.
 */
public class TextRenderHelper {
  /**
   * Fixed height used for centering and box sizing; it is not read from the font.
   */
  private static final float LINE_HEIGHT = 8.0F;
  /**
   * Light value passed to every draw here that takes no light argument of its own.
   */
  private static final int FULL_BRIGHT = 15728880;

  /**
   * Shared by all top-level draws in this class, each of which flushes it before returning, so no
   * batch is left pending between calls. TextDrawer methods also accept it but leave flushing to
   * the caller.
   */
  static final BufferSource bufferSource = BufferSource.create();

  /**
   * Pipelines for background boxes: getLayer and drawTextWithBackground pick the see-through one
   * only for SEE_THROUGH.
   */
  static final Pipeline seeThroughLayer =
      Pipeline.getGuiSeeThrough(UiResources.BACKGROUND_TEXTURE);

  static final Pipeline normalLayer =
      Pipeline.getGui(UiResources.BACKGROUND_TEXTURE);

  /**
   * Fetched from the client on each call instead of being cached in a field.
   */
  static class_327 getFontRenderer() {
    return class_310.method_1551().field_1772;
  }

  /**
   * Checks the render phase only when crash-on-fallible or debug-message is set; otherwise it
   * returns before looking up the executor. If the executor's last phase lies within the world, it
   * throws when crashing is enabled, which also skips the log; otherwise it logs an error with a
   * stack trace.
   */
  public static void assertNotInWorldPhase() {
    boolean crashOnFallible = WishFlags.isCrashOnFallible();
    boolean debugMessage = WishFlags.isDebugMessage();

    if (!crashOnFallible && !debugMessage) return;

    RenderGraphExecutor executor =
        GuiceServices.getInstance(RenderGraphExecutor.class);

    boolean inWorldPhase = executor.getLastPhase().withinWorld();

    if (inWorldPhase) {
      if (crashOnFallible)
        throw new IllegalStateException(
            "TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase.");

      FeatherLog.FeatherLogger.errorFormatted(
          "TextRenderer",
          "TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase. StackTrace: {}",
          FeatherLog.stackTrace(new IllegalStateException()));
    }
  }

  /**
   * Measures before drawing and returns x plus width cast to int, which truncates: x 10.5 with
   * width 20 returns 30. Draws with the current model matrix, no background and full-bright light,
   * then flushes the shared buffer.
   */
  public static int drawOrderedText(class_5481 text, float x, float y, int color, boolean shadow) {
    assertNotInWorldPhase();

    int endX = (int) (x + getFontRenderer().method_30880(text));

    getFontRenderer()
        .method_22942(
            text,
            x,
            y,
            color,
            shadow,
            RenderMatrices.currentModelMatrix(),
            bufferSource,
            getDisplayMode(TextDisplayMode.NORMAL),
            0,
            FULL_BRIGHT);

    bufferSource.endAllBatches();
    return endX;
  }

  /**
   * Same as drawOrderedText but in SEE_THROUGH mode, so getDisplayMode picks field_33994.
   */
  public static int drawOrderedTextSeeThrough(
      class_5481 text, float x, float y, int color, boolean shadow) {
    assertNotInWorldPhase();
    int endX = (int) (x + getFontRenderer().method_30880(text));

    getFontRenderer()
        .method_22942(
            text,
            x,
            y,
            color,
            shadow,
            RenderMatrices.currentModelMatrix(),
            bufferSource,
            getDisplayMode(TextDisplayMode.SEE_THROUGH),
            0,
            FULL_BRIGHT);

    bufferSource.endAllBatches();
    return endX;
  }

  /**
   * Component version of the ordered draw: width comes from method_27525 and drawing from
   * method_27522, with the same matrix, light and flush.
   */
  public static int drawText(class_2561 text, float x, float y, int color, boolean shadow) {
    assertNotInWorldPhase();

    int endX = (int) (x + getFontRenderer().method_27525(text));
    getFontRenderer()
        .method_27522(
            text,
            x,
            y,
            color,
            shadow,
            RenderMatrices.currentModelMatrix(),
            bufferSource,
            getDisplayMode(TextDisplayMode.NORMAL),
            0,
            FULL_BRIGHT);

    bufferSource.endAllBatches();
    return endX;
  }

  /**
   * Shorthand with no shadow and no chroma.
   */
  public static int drawText(String text, float x, float y, int color) {
    return drawText(text, x, y, color, false);
  }

  /**
   * Shorthand with no shadow and no chroma, in see-through mode.
   */
  public static int drawTextSeeThrough(String text, float x, float y, int color) {
    return drawTextSeeThrough(text, x, y, color, false, false);
  }

  public static int drawText(String text, float x, float y, int color, boolean shadow) {
    return drawText(text, x, y, color, shadow, false);
  }

  public static int drawTextSeeThrough(String text, float x, float y, int color, boolean shadow) {
    return drawTextSeeThrough(text, x, y, color, shadow, false);
  }

  /**
   * Takes both the color and the chroma switch from the setting.
   */
  public static int drawText(String text, float x, float y, ColorSetting color, boolean shadow) {
    return drawText(text, x, y, color.getRgb(), shadow, color.isChroma());
  }

  /**
   * Chroma text goes to drawTextInternal, which chooses the chroma style; plain text checks the
   * phase, draws through TextDrawer in NORMAL mode with no background, and flushes.
   */
  public static int drawText(
      String text, float x, float y, int color, boolean shadow, boolean chroma) {
    if (chroma) {
      return drawTextInternal(text, x, y, color, shadow, TextDisplayMode.NORMAL, 0);
    } else {
      assertNotInWorldPhase();

      int result = TextDrawer.drawText(bufferSource, text, x, y, color, shadow, TextDisplayMode.NORMAL, 0);
      bufferSource.endAllBatches();

      return result;
    }
  }

  /**
   * See-through twin of the method above; only the display mode passed on differs.
   */
  public static int drawTextSeeThrough(
      String text, float x, float y, int color, boolean shadow, boolean chroma) {
    if (chroma) {
      return drawTextInternal(text, x, y, color, shadow, TextDisplayMode.SEE_THROUGH, 0);
    } else {
      assertNotInWorldPhase();

      int result = TextDrawer.drawText(bufferSource, text, x, y, color, shadow, TextDisplayMode.SEE_THROUGH, 0);
      bufferSource.endAllBatches();
      return result;
    }
  }

  /**
   * Unlike the String version, chroma here gives one color for the whole text, computed once from
   * the start position through ChromaMode.coreCalculate.
   */
  public static int drawText(
      class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {

    if (chroma) {
      color = ChromaMode.coreCalculate(color, x, y);
    }

    assertNotInWorldPhase();

    int result = TextDrawer.drawText(bufferSource, text, x, y, color, shadow, TextDisplayMode.NORMAL, 0);
    bufferSource.endAllBatches();
    return result;
  }

  /**
   * See-through twin of the component draw above.
   */
  public static int drawTextSeeThrough(
      class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {

    if (chroma) {
      color = ChromaMode.coreCalculate(color, x, y);
    }

    assertNotInWorldPhase();

    int result = TextDrawer.drawText(bufferSource, text, x, y, color, shadow, TextDisplayMode.SEE_THROUGH, 0);
    bufferSource.endAllBatches();
    return result;
  }

  /**
   * Shifts the start left by half the width so x marks the middle: x 100 with width 40 starts at
   * 80. Chroma handling is that of drawText.
   */
  public static int drawCenteredText(
      String text, float x, float y, int color, boolean shadow, boolean chroma) {
    return drawText(text, x - (getTextWidth(text) / 2.0F), y, color, shadow, chroma);
  }

  /**
   * Same centering for components, measured with method_27525.
   */
  public static int drawCenteredText(
      class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {
    return drawText(text, x - (getTextWidth(text) / 2.0F), y, color, shadow, chroma);
  }

  /**
   * Draws chroma String text. In ChromaMode.NORMAL each character gets its own color, and the
   * phase check then runs inside TextDrawer.drawText once per character. Any other mode turns the
   * color into one breathing color for the whole string. Both paths flush the shared buffer.
   */
  private static int drawTextInternal(
      String text,
      float x,
      float y,
      int color,
      boolean shadow,
      TextDisplayMode textDisplayMode,
      int backgroundColor) {
    BufferSource bufferSource = TextRenderHelper.bufferSource;

    // Feather: we render char by char if the mode is Chroma Normal, otherwise, we
    // render the text with the color
    // shifting
    if (ChromaMode.getCoreChromaMode() == ChromaMode.NORMAL) {
      int result =
          TextDrawer.drawCharacters(
              bufferSource, text, x, y, color, shadow, textDisplayMode, backgroundColor);

      bufferSource.endAllBatches();
      return result;
    } else {
      assertNotInWorldPhase();

      color = ChromaMode.calculateBreathing(color);

      int result =
          TextDrawer.drawText(
              bufferSource, text, x, y, color, shadow, textDisplayMode, backgroundColor);

      bufferSource.endAllBatches();
      return result;
    }
  }

  public static int getTextWidth(String text) {
    return getFontRenderer().method_1727(text);
  }

  /**
   * Reaches the client font directly, the same one getFontRenderer returns.
   */
  public static int getTextWidth(class_2561 text) {
    return class_310.method_1551().field_1772.method_27525(text);
  }


  public static float getLineHeight() {
    return LINE_HEIGHT;
  }

  /**
   * Adds one unit for the shadow offset: 9 with shadow, 8 without.
   */
  public static float getBoxHeight(boolean shadow) {
    return getLineHeight() + (shadow ? 1 : 0);
  }

  /**
   * Any mode other than SEE_THROUGH, null included, gives the normal pipeline.
   */
  public static Pipeline getLayer(TextDisplayMode textDisplayMode) {
    return textDisplayMode == TextDisplayMode.SEE_THROUGH ? seeThroughLayer : normalLayer;
  }

  /**
   * SEE_THROUGH maps to field_33994; every other value, null included, maps to field_33993.
   */
  public static class_327.class_6415 getDisplayMode(TextDisplayMode textDisplayMode) {
    return textDisplayMode == TextDisplayMode.SEE_THROUGH
        ? class_327.class_6415.field_33994
        : class_327.class_6415.field_33993;
  }

  public enum TextDisplayMode {
    NORMAL,
    SEE_THROUGH
  }

  /**
   * Draws text into a given buffer source without flushing it.
   */
  public static class TextDrawer {
    /**
     * Core component draw: measures the text, draws with the top pose's matrix and the given
     * background and light, and returns the truncated end x. It neither flushes nor checks the
     * render phase.
     */
    public static int drawText(
        class_4597 buffer,
        class_2561 text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor,
        int light) {
      int endX = (int) (x + TextRenderHelper.getFontRenderer().method_27525(text));

      TextRenderHelper.getFontRenderer()
          .method_27522(
              text,
              x,
              y,
              color,
              shadow,
              RenderMatrices.peekPose().method_23760().method_23761(),
              buffer,
              getDisplayMode(mode),
              backgroundColor,
              light);

      return endX;
    }

    /**
     * String variant; unlike the component one, it checks the render phase first.
     */
    public static int drawText(
        class_4597 buffer,
        String text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor,
        int light) {
      TextRenderHelper.assertNotInWorldPhase();

      int endX = (int) (x + TextRenderHelper.getFontRenderer().method_1727(text));

      TextRenderHelper.getFontRenderer()
          .method_27521(
              text,
              x,
              y,
              color,
              shadow,
              RenderMatrices.peekPose().method_23760().method_23761(),
              buffer,
              getDisplayMode(mode),
              backgroundColor,
              light);

      return endX;
    }

    /**
     * Ordered-text variant, which also checks the phase; its width comes from method_30880.
     */
    public static int drawOrderedText(
        class_4597 buffer,
        class_5481 text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor,
        int light) {
      TextRenderHelper.assertNotInWorldPhase();

      int endX = (int) (x + TextRenderHelper.getFontRenderer().method_30880(text));

      TextRenderHelper.getFontRenderer()
          .method_22942(
              text,
              x,
              y,
              color,
              shadow,
              RenderMatrices.peekPose().method_23760().method_23761(),
              buffer,
              getDisplayMode(mode),
              backgroundColor,
              light);

      return endX;
    }

    /**
     * The overloads without a light argument pass FULL_BRIGHT.
     */
    public static int drawText(
        class_4597 buffer,
        class_2561 text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor) {
      return drawText(buffer, text, x, y, color, shadow, mode, backgroundColor, FULL_BRIGHT);
    }

    public static int drawText(
        class_4597 buffer,
        String text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor) {
      return drawText(buffer, text, x, y, color, shadow, mode, backgroundColor, FULL_BRIGHT);
    }

    public static int drawOrderedText(
        class_4597 buffer,
        class_5481 text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor) {
      return drawOrderedText(buffer, text, x, y, color, shadow, mode, backgroundColor, FULL_BRIGHT);
    }

    /**
     * Chroma becomes one color at the start position; components get no per-character wave here.
     */
    public static int drawText(
        class_4597 buffer,
        class_2561 text,
        float x,
        float y,
        ColorSetting color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor) {
      int rgb = color.getRgb();
      if (color.isChroma()) {
        rgb = ChromaMode.coreCalculate(rgb, x, y);
      }

      return TextDrawer.drawText(buffer, text, x, y, rgb, shadow, mode, backgroundColor);
    }

    /**
     * Chroma String text goes to drawTextChromaSafe, which writes into this caller's buffer rather
     * than the shared one, so nothing is flushed here.
     */
    public static int drawText(
        class_4597 buffer,
        String text,
        float x,
        float y,
        ColorSetting color,
        boolean shadow,
        TextDisplayMode mode,
        int backgroundColor) {
      int rgb = color.getRgb();
      if (color.isChroma()) {
        return drawTextChromaSafe(buffer, text, x, y, color.getRgb(), shadow, mode, backgroundColor);
      }

      return drawText(buffer, text, x, y, rgb, shadow, mode, backgroundColor);
    }

    /**
     * The text is always centered on x and y; centered only decides whether a box is drawn behind
     * it. The box is text width plus padX wide and line height plus padY tall: width 40, padX 6
     * and padY 4 give a 46 by 12 box, with the text starting at x - 20, y - 4. The text goes into
     * the caller's buffer unflushed and with no background color of its own.
     */
    public static void drawTextWithBackground(
        BufferSource bufferSource,
        String text,
        float x,
        float y,
        float z,
        float padX,
        float padY,
        int color,
        boolean shadow,
        TextDisplayMode type,
        int backgroundColor,
        float roundedness,
        boolean centered) {
      float textWidth = TextRenderHelper.getTextWidth(text);
      float width = textWidth + padX;
      float height = TextRenderHelper.getLineHeight() + padY;
      if (centered) {
        // The box goes through the shape drawer's own buffers, flushed at once so it lies under
        // the text.
        CubeRenderer shapeBuffers = CubeRenderer.getInstance();
        GuiDraw.GuiShapeDrawer.drawTexturedRectCentered(
            shapeBuffers,
            type == TextDisplayMode.SEE_THROUGH
                ? TextRenderHelper.seeThroughLayer
                : TextRenderHelper.normalLayer,
            x,
            y,
            0.0F,
            width,
            height,
            backgroundColor,
            roundedness);
        shapeBuffers.flush();
      }

      // Moves the text to depth z; the translate by -z below must stay paired with this one so the
      // pose is left as it was.
      RenderMatrices.translate(0.0F, 0.0F, z);
      TextDrawer.drawText(
          bufferSource,
          text,
          x - textWidth / 2.0F,
          y - TextRenderHelper.getLineHeight() / 2.0F,
          color,
          shadow,
          type,
          0);
      RenderMatrices.translate(0.0F, 0.0F, -z);
    }

    /**
     * Component twin of the method above, with the same sizing and centering.
     */
    public static void drawTextWithBackground(
        BufferSource bufferSource,
        class_2561 text,
        float x,
        float y,
        float z,
        float padX,
        float padY,
        int color,
        boolean shadow,
        TextDisplayMode type,
        int backgroundColor,
        float roundedness,
        boolean centered) {

      float textWidth = TextRenderHelper.getTextWidth(text);
      float width = textWidth + padX;
      float height = TextRenderHelper.getLineHeight() + padY;
      if (centered) {
        // The box goes through the shape drawer's own buffers, flushed at once so it lies under
        // the text.
        CubeRenderer shapeBuffers = CubeRenderer.getInstance();
        GuiDraw.GuiShapeDrawer.drawTexturedRectCentered(
            shapeBuffers,
            type == TextDisplayMode.SEE_THROUGH
                ? TextRenderHelper.seeThroughLayer
                : TextRenderHelper.normalLayer,
            x,
            y,
            0.0F,
            width,
            height,
            backgroundColor,
            roundedness);
        shapeBuffers.flush();
      }

      RenderMatrices.translate(0.0F, 0.0F, z);
      TextDrawer.drawText(
          bufferSource,
          text,
          x - textWidth / 2.0F,
          y - TextRenderHelper.getLineHeight() / 2.0F,
          color,
          shadow,
          type,
          0);
      RenderMatrices.translate(0.0F, 0.0F, -z);
    }

    /**
     * Defaults to drawing the centered box.
     */
    public static void drawTextWithBackground(
        BufferSource bufferSource,
        String text,
        float x,
        float y,
        float z,
        float padX,
        float padY,
        int color,
        boolean shadow,
        TextDisplayMode type,
        int backgroundColor,
        float roundedness) {
      TextDrawer.drawTextWithBackground(
          bufferSource,
          text,
          x,
          y,
          z,
          padX,
          padY,
          color,
          shadow,
          type,
          backgroundColor,
          roundedness,
          true);
    }

    /**
     * Derives roundedness from the box height: padY 4 passes getScaledValue(12).
     */
    public static void drawTextWithBackground(
        BufferSource bufferSource,
        String text,
        float x,
        float y,
        float z,
        float padX,
        float padY,
        int color,
        boolean shadow,
        TextDisplayMode type,
        int backgroundColor) {
      TextDrawer.drawTextWithBackground(
          bufferSource,
          text,
          x,
          y,
          z,
          padX,
          padY,
          color,
          shadow,
          type,
          backgroundColor,
          GuiDraw.getScaledValue(TextRenderHelper.getLineHeight() + padY));
    }

    /**
     * Draws one character at a time and colors each with ChromaMode.calculateNormal at its own x,
     * so the color varies along the line. Each draw returns an int end x that becomes the next
     * start, so a fractional start is dropped after the first character: x 10.5 and a first glyph
     * 6 wide put the second at 16. Empty text returns x truncated.
     */
    static int drawCharacters(
        class_4597 bufferSource,
        String text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode textDisplayMode,
        int backgroundColor) {
      float currentX = x;
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        int colorWithWave = ChromaMode.calculateNormal(color, currentX, y);
        currentX =
            drawText(
                bufferSource,
                String.valueOf(c),
                currentX,
                y,
                colorWithWave,
                shadow,
                textDisplayMode,
                backgroundColor);
      }

      return (int) currentX;
    }

    /**
     * Draws chroma text: character by character in {@link ChromaMode#NORMAL} mode, otherwise with a
     * breathing color into the caller's buffer source.
     */
    private static int drawTextChromaSafe(
        class_4597 bufferSource,
        String text,
        float x,
        float y,
        int color,
        boolean shadow,
        TextDisplayMode textDisplayMode,
        int backgroundColor) {
      // Neither branch flushes; the caller owns the buffer.
      if (ChromaMode.getCoreChromaMode() == ChromaMode.NORMAL) {
        return drawCharacters(bufferSource, text, x, y, color, shadow, textDisplayMode, backgroundColor);
      } else {
        color = ChromaMode.calculateBreathing(color);

        return TextDrawer.drawText(
            bufferSource, text, x, y, color, shadow, textDisplayMode, backgroundColor);
      }
    }
  }

  public static class RenderState {
    public static Pipeline layer;
    public static TextDisplayMode mode;
    public static class_327.class_6415 displayMode;
  }
}
