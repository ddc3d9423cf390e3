package net.selvotro.feather;

import java.awt.Color;

/**
 * Renders keystrokes to SceneCollector.
 */
class KeystrokesRenderer {

  private static final NamedPreconditions logger = Assertions.assertThat("KeystrokesRenderer");

  static final int KEY_HEIGHT = 20;
  static final int KEY_PADDING = 10;
  static final int SHADOW_OFFSET = 1;
  static final int OUTLINE_WIDTH = 3;
  static final int TEXT_GAP = 2;
  static final int KEY_WIDTH = 62;
  static final int ICON_SIZE = 12;
  /**
   * Subtext size relative to the main text. It sets both the drawn scale and the height reserved
   * in the vertical layout, so the two stay consistent.
   */
  private static final float TEXT_SCALE = 0.55f;

  /**
   * Draws a single keystroke key.
   *
   * @param sceneCollector The scene collector to draw to
   * @param matrixStack The matrix stack for transformations
   * @param x X position
   * @param y Y position
   * @param z Z position
   * @param width Key width
   * @param height Key height
   * @param backgroundColor Background color
   * @param strokeColor Stroke/animation color
   * @param strokeProgress Animation progress, used as the scale of the stroke box
   * @param text Text to display on the key
   * @param textColor Text color
   * @param hasShadow Whether text has shadow
   */
  void drawKeystroke(
      SceneSink sceneCollector,
      MatrixStack matrixStack,
      float x,
      float y,
      float z,
      float width,
      float height,
      Color backgroundColor,
      Color strokeColor,
      float strokeProgress,
      String text,
      ChromaColor textColor,
      boolean hasShadow) {
    // Both checks return before anything is submitted, so a rejected call draws nothing rather
    // than a partial key.
    if (sceneCollector == null || matrixStack == null) {
      logger.log("sceneCollector or matrixStack is null");
      return;
    }

    // Validate colors
    if (backgroundColor == null || strokeColor == null || textColor == null) {
      logger.log("Color parameters cannot be null");
      return;
    }

    // Cast to FGuiMatrixStack early and create MatrixHolder once
    MatrixHolder matrices = wrapMatrixStack(matrixStack);
    // wrapMatrixStack has already logged the reason, so nothing is drawn.
    if (matrices == null) return;

    // Draw background using SceneCollector
    drawBackground(sceneCollector, matrices, x, y, z, width, height, backgroundColor);

    // Draw centered stroke box (scaled by animation)
    if (strokeProgress > 0.0f) {
      // Skipped at zero or below. Progress 1 covers the whole key, and 0.5 gives a box half as
      // wide and half as high, centered.
      drawScaledBox(
          sceneCollector, matrices, x, y, z + 0.01f, width, height, strokeColor, strokeProgress);
    }

    // Draw text centered in the key
    if (text != null && !text.isEmpty()) {
      // The z steps of 0.01 and 0.02 keep background, stroke box and text in that fixed order.
      drawCenteredText(sceneCollector, matrices, x, y, z + 0.02f, width, height, text, textColor, hasShadow);
    }
  }

  /**
   * Draws a keystroke with text and subtext.
   *
   * @param sceneCollector The scene collector to draw to
   * @param matrixStack The matrix stack for transformations
   * @param x X position
   * @param y Y position
   * @param z Z position
   * @param width Key width
   * @param height Key height
   * @param backgroundColor Background color
   * @param strokeColor Stroke/animation color
   * @param strokeProgress Animation progress, used as the scale of the stroke box
   * @param text Main text
   * @param subtext Sub text
   * @param textColor Text color
   * @param hasShadow Whether text has shadow
   */
  void drawKeystrokeWithSubtext(
      SceneSink sceneCollector,
      MatrixStack matrixStack,
      float x,
      float y,
      float z,
      float width,
      float height,
      Color backgroundColor,
      Color strokeColor,
      float strokeProgress,
      String text,
      String subtext,
      ChromaColor textColor,
      boolean hasShadow) {
    if (sceneCollector == null || matrixStack == null) {
      logger.log("sceneCollector or matrixStack is null");
      return;
    }

    // Validate colors
    if (backgroundColor == null || strokeColor == null || textColor == null) {
      logger.log("Color parameters cannot be null");
      return;
    }

    // Cast to FGuiMatrixStack early and create MatrixHolder once
    MatrixHolder matrices = wrapMatrixStack(matrixStack);
    if (matrices == null) return;

    // Draw background using SceneCollector
    drawBackground(sceneCollector, matrices, x, y, z, width, height, backgroundColor);

    // Draw centered stroke box (scaled by animation)
    if (strokeProgress > 0.0f) {
      drawScaledBox(
          sceneCollector, matrices, x, y, z + 0.01f, width, height, strokeColor, strokeProgress);
    }

    // Draw main text with the subtext below it, both vertically centered as a block
    if (text != null && !text.isEmpty()) {
      // Space for the subtext is reserved even when it is null or empty, so the main text sits at
      // the same spot either way. Example with a text height of 9 and a key height of 20: the
      // subtext is 4.95, the block is 15.95, and startY = y + 2.025.
      float textHeight = ItemRenderUtil.getSizeFor(hasShadow);
      float subtextHeight = textHeight * TEXT_SCALE;
      float totalHeight = textHeight + subtextHeight + TEXT_GAP;
      float startY = y + (height - totalHeight) / 2.0f;

      // Draw main text
      drawTextLine(sceneCollector, matrices, x, startY, z + 0.02f, width, text, textColor, hasShadow);

      // Draw subtext (scaled)
      if (subtext != null && !subtext.isEmpty()) {
        // Gets the raw matrixStack rather than matrices, because it pushes its own translate and
        // scale and then wraps the stack again.
        drawScaledText(
            sceneCollector,
            matrixStack,
            x,
            startY + textHeight + TEXT_GAP,
            z + 0.02f,
            width,
            subtext,
            textColor,
            hasShadow,
            TEXT_SCALE);
      }
    }
  }

  /**
   * Wraps MatrixStack as MatrixHolder to work with SceneCollector. Returns null if the matrixStack
   * is not a FGuiMatrixStack instance.
   */
  private MatrixHolder wrapMatrixStack(MatrixStack matrixStack) {
    // This dereferences matrixStack, so callers must reject null first, as both public methods do.
    if (!(matrixStack instanceof GuiMatrixStack)) {
      logger.log("Expected FGuiMatrixStack but got: " + matrixStack.getClass().getName());
      return null;
    }
    return new MatrixHolder((GuiMatrixStack) matrixStack);
  }

  private void drawBackground(
      SceneSink sceneCollector,
      MatrixHolder matrices,
      float x,
      float y,
      float z,
      float width,
      float height,
      Color color) {
    DrawStyle style =
        DrawStyle.DrawStyleBuilder.createDefault()
            .setFill(new ColorModulator(color.getRGB()))
            .setBorderFull()
            .build();

    StyledElement data =
        new StyledElement(
            RenderLayer.BASE, matrices, x, y, z, width, height, style);
    sceneCollector.submitSceneData(data);
  }

  private void drawScaledBox(
      SceneSink sceneCollector,
      MatrixHolder matrices,
      float x,
      float y,
      float z,
      float width,
      float height,
      Color color,
      float scale) {
    float scaledWidth = width * scale;
    float scaledHeight = height * scale;
    // Example: width 62, height 20 and scale 0.5 give a 31 by 10 box at x + 15.5, y + 5.
    float centerX = x + (width - scaledWidth) / 2.0f;
    float centerY = y + (height - scaledHeight) / 2.0f;

    DrawStyle style =
        DrawStyle.DrawStyleBuilder.createDefault()
            .setFill(new ColorModulator(color.getRGB()))
            .setBorderFull()
            .build();

    StyledElement data =
        new StyledElement(
            RenderLayer.BASE,
            matrices,
            centerX,
            centerY,
            z,
            scaledWidth,
            scaledHeight,
            style);
    sceneCollector.submitSceneData(data);
  }

  private void drawCenteredText(
      SceneSink sceneCollector,
      MatrixHolder matrices,
      float x,
      float y,
      float z,
      float width,
      float height,
      String text,
      ChromaColor textColor,
      boolean hasShadow) {
    FormattedText wrappedText = FormattedText.fromString(text);
    float textWidth = wrappedText.getWidth();
    float textHeight = ItemRenderUtil.getSizeFor(hasShadow);

    // Center text in the key
    float textX = x + (width - textWidth) / 2.0f;
    float textY = y + (height - textHeight) / 2.0f;

    TextStyle style = createTextStyle(textColor, hasShadow);

    StyledLabel data =
        new StyledLabel(
            HashedKey.PRIMARY,
            matrices,
            textX,
            textY,
            z,
            wrappedText,
            style);
    sceneCollector.submitSceneData((SceneData) data);
  }

  private void drawTextLine(
      SceneSink sceneCollector,
      MatrixHolder matrices,
      float x,
      float y,
      float z,
      float width,
      String text,
      ChromaColor textColor,
      boolean hasShadow) {
    FormattedText wrappedText = FormattedText.fromString(text);
    float textWidth = wrappedText.getWidth();

    // Center horizontally
    float textX = x + (width - textWidth) / 2.0f;

    TextStyle style = createTextStyle(textColor, hasShadow);

    StyledLabel data =
        new StyledLabel(
            HashedKey.PRIMARY,
            matrices,
            textX,
            y,
            z,
            wrappedText,
            style);
    sceneCollector.submitSceneData((SceneData) data);
  }

  private void drawScaledText(
      SceneSink sceneCollector,
      MatrixStack matrixStack,
      float x,
      float y,
      float z,
      float width,
      String text,
      ChromaColor textColor,
      boolean hasShadow,
      float scale) {
    FormattedText wrappedText = FormattedText.fromString(text);
    float textWidth = wrappedText.getWidth();
    float scaledWidth = textWidth * scale;

    // Center horizontally with scaling
    float textX = x + (width - scaledWidth) / 2.0f;

    TextStyle style = createTextStyle(textColor, hasShadow);

    // Push scaled transformation
    matrixStack.push();
    matrixStack.translate6(textX, y);
    matrixStack.scale5(scale, scale);

    // Use transformed coordinates (0, 0) since matrix was applied
    // Re-get MatrixHolder from the now-transformed matrixStack
    MatrixHolder matrices = wrapMatrixStack(matrixStack);
    StyledLabel data =
        new StyledLabel(
            HashedKey.PRIMARY,
            matrices,
            0.0f,
            0.0f,
            z,
            wrappedText,
            style);
    sceneCollector.submitSceneData((SceneData) data);

    matrixStack.pop();
  }

  private TextStyle createTextStyle(ChromaColor textColor, boolean hasShadow) {
    TextStyle.TextStyleBuilder builder =
        TextStyle.TextStyleBuilder.builder().shadow(hasShadow);

    // For chroma colors only the alpha of getColor() is passed on. Otherwise the RGB from getRgb()
    // is used.
    if (textColor.isChroma()) {
      builder.color(new IntValueMessage(textColor.getColor().getAlpha()));
    } else {
      builder.color(new ColorModulator(textColor.getRgb()));
    }

    return builder.build();
  }
}
