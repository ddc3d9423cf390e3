/*
 * Draws a key tile by submitting render commands to a scene collector: a fully rounded background
 * with an optional border, a centered fill that grows with an expansion factor, and a label.
 * drawKeyBox draws one label centered in the tile. drawKeyWithCps stacks the key label above a
 * second line drawn at 0.55 scale. Both public methods check their inputs first, then build one
 * transform from the matrix stack and share it across the background, fill and label commands.
 * Depth keeps the layers apart: background at z, fill at z + 0.01 and text at z + 1.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

class KeystrokeRenderer {
  
  private static final FeatherAssert LOGGER = Assertions.forName("KeystrokesRenderer");
  
  static final int KEY_SIZE = 20;
  
  static final int KEY_GAP = 10;
  
  static final int MIN_BORDER = 1;
  
  static final int BORDER_WIDTH = 3;
  
  static final int TEXT_GAP = 2;
  
  static final int CPS_TEXT_ROW = 62;

  static final int CPS_GAP = 12;
  
  /**
   * Scale of the second text line in drawKeyWithCps; it also sets that line's share of the
   * vertical space when the two lines are centered.
   */
  private static final float SMALL_TEXT_SCALE = 0.55F;
  
  void drawKeyBox(
      @Nullable ISceneCollector sceneCollector,
      @Nullable ZLayerMatrixStack matrixStack,
      float x, float y, float z,
      float width, float height,
      Color backgroundColor,
      Color fillColor,
      float expansion,
      String text,
      ColorSetting textColor,
      boolean textShadow,
      boolean border,
      Color borderColor,
      double borderThickness) {
    
    // With a null collector or stack the method reports through LOGGER and returns before anything
    // is submitted, so the whole tile is skipped for that call.
    if (sceneCollector == null || matrixStack == null) {
      LOGGER.fail("sceneCollector or matrixStack is null");
      return;
    }
    
    // Colors are checked before any command is submitted, so a missing color draws nothing rather
    // than a partial tile.
    if (backgroundColor == null || fillColor == null || textColor == null) {
      LOGGER.fail("Color parameters cannot be null");
      return;
    }
    
    // One transform is captured before any drawing and reused for background, fill and text, so
    // all three share the stack's current placement.
    Transform transform = matrixStack.createTransform();
    
    this.drawBorderedBackground(
        sceneCollector, transform,
        x, y, z,
        width, height,
        backgroundColor,
        border, borderColor,
        borderThickness
    );
    
    // An expansion of zero or below skips the fill; otherwise drawFill scales the box by it around
    // its center. The extra 0.01 on z places the fill just in front of the background it overlaps.
    if (expansion > 0) {
      this.drawFill(
          sceneCollector,
          transform,
          x, y, z + 0.01f,
          width, height,
          fillColor,
          expansion
      );
    }
    
    // Null or empty text draws no label; the label sits at z + 1, in front of both background and
    // fill.
    if (text != null && !text.isEmpty()) {
      this.drawCenteredText(
          sceneCollector, transform,
          x, y, z + 1.0f,
          width, height,
          text, textColor, textShadow
      );
    }
  }
  
  void drawKeyWithCps(
      @Nullable ISceneCollector sceneCollector,
      @Nullable ZLayerMatrixStack matrixStack,
      float x, float y, float z,
      float width, float height,
      Color backgroundColor,
      Color fillColor,
      float expansion,
      String keyText,
      String cpsText,
      ColorSetting textColor,
      boolean textShadow,
      boolean border,
      Color borderColor,
      double borderThickness) {
    
    // Same checks as drawKeyBox: on failure nothing is submitted.
    if (sceneCollector == null || matrixStack == null) {
      LOGGER.fail("sceneCollector or matrixStack is null");
      return;
    }
    
    if (backgroundColor == null || fillColor == null || textColor == null) {
      LOGGER.fail("Color parameters cannot be null");
      return;
    }
    
    Transform transform = matrixStack.createTransform();
    
    this.drawBorderedBackground(
        sceneCollector, transform,
        x, y, z,
        width, height,
        backgroundColor,
        border, borderColor,
        borderThickness
    );
    
    if (expansion > 0) {
      this.drawFill(
          sceneCollector,
          transform,
          x, y, z + 0.01f,
          width, height,
          fillColor,
          expansion
      );
    }
    
    // The second line is only considered inside this branch, so cpsText with no keyText draws
    // nothing.
    if (keyText != null && !keyText.isEmpty()) {
      float textHeight = Fonts.textHeight(textShadow);
      float scaledTextHeight = textHeight * SMALL_TEXT_SCALE;
      float spacing = TEXT_GAP;
      // The block height is the main line plus the scaled line plus TEXT_GAP. With textHeight 9
      // this is 9 + 4.95 + 2 = 15.95, and a height of 20 gives startY = y + 2.025, which centers
      // the two-line block as a whole.
      float totalTextHeight = textHeight + scaledTextHeight + spacing;
      
      float startY = y + (height - totalTextHeight) / 2.0f;
      
      this.drawText(
          sceneCollector, transform,
          x, startY, z + 1.0f,
          width,
          keyText, textColor, textShadow
      );
      
      if (cpsText != null && !cpsText.isEmpty()) {
        // The scaled line starts below the full-size line and the gap: with the numbers above,
        // cpsY = startY + 11.
        float cpsY = startY + textHeight + spacing;
        // This call takes the matrix stack rather than the shared transform because it builds its
        // own scaled transform.
        this.drawScaledText(
            sceneCollector, matrixStack,
            x, cpsY, z + 1.0f,
            width,
            cpsText, textColor, textShadow, SMALL_TEXT_SCALE
        );
      }
    }
  }
  
  private void drawBorderedBackground(
      ISceneCollector sceneCollector, Transform transform,
      float x, float y, float z,
      float w, float h,
      Color backgroundColor,
      boolean border, Color borderColor, double borderThickness) {
    
    // Border brush and thickness are added only when border is true; the thickness is narrowed
    // from double to float.
    BoxStyle.BoxStyleBuilder builder =
        BoxStyle.BoxStyleBuilder.obtain()
            .setBackground(new SolidColor(backgroundColor.getRGB()))
            .setFullyRounded();
    
    if (border) {
      builder
          .setBorderBrush(new SolidColor(borderColor.getRGB()))
          .setBorderThickness((float) borderThickness);
    }
    
    sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x, y, z, w, h, builder.build()));
  }
  
  private void drawFill(
      ISceneCollector sceneCollector, Transform transform,
      float x, float y, float z,
      float width, float height,
      Color fillColor,
      float expansion) {
    
    // The fill scales both sides by expansion and stays centered: width 20 with expansion 0.5
    // gives fillWidth 10 and fillX = x + 5. An expansion of 1 covers the box exactly; above 1 it
    // extends past every edge by equal amounts.
    float fillWidth = width * expansion;
    float fillHeight = height * expansion;
    float fillX = x + (width - fillWidth) / 2.0f;
    float fillY = y + (height - fillHeight) / 2.0f;
    
    BoxStyle fillStyle = BoxStyle.BoxStyleBuilder
                             .obtain()
                             .setBackground(new SolidColor(fillColor.getRGB()))
                             .setFullyRounded()
                             .build();
    sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, fillX, fillY, z, fillWidth, fillHeight, fillStyle));
  }
  
  private void drawCenteredText(
      ISceneCollector sceneCollector, Transform transform,
      float x, float y, float z,
      float width, float height,
      String text, ColorSetting textColor, boolean textShadow) {
    
    TextSequence content = TextSequence.of(text);
    float textWidth = content.getCodePointCount();
    float textHeight = Fonts.textHeight(textShadow);
    
    float textX = x + (width - textWidth) / 2.0f;
    // Vertical centering uses the font height for the shadow setting: with height 20 and text
    // height 9, textY = y + 5.5.
    float textY = y + (height - textHeight) / 2.0f;
    
    TextStyle2 textStyle = this.createTextStyle(textColor, textShadow);
    
    sceneCollector.submit(
        new TextElement2(
            RenderStateKey.NORMAL,
            transform,
            textX, textY, z,
            content,
            textStyle
        )
    );
  }
  
  /**
   * Centers only horizontally and uses y as given, because drawKeyWithCps has already placed the
   * line vertically.
   */
  private void drawText(
      ISceneCollector sceneCollector, Transform transform,
      float x, float y, float z,
      float width,
      String text, ColorSetting textColor, boolean textShadow) {
    
    TextSequence content = TextSequence.of(text);
    float textWidth = content.getCodePointCount();
    
    float textX = x + (width - textWidth) / 2.0f;
    
    TextStyle2 textStyle = this.createTextStyle(textColor, textShadow);
    
    sceneCollector.submit(
        new TextElement2(
            RenderStateKey.NORMAL,
            transform,
            textX, y, z,
            content,
            textStyle
        )
    );
  }
  
  private void drawScaledText(
      ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack,
      float x, float y, float z,
      float width,
      String text, ColorSetting textColor, boolean textShadow, float scale) {
    
    TextSequence content = TextSequence.of(text);
    // The width is multiplied by scale because the text is drawn shrunk by that factor, so the
    // centering offset is based on the drawn size.
    float textWidth = content.getCodePointCount() * scale;
    
    float textX = x + (width - textWidth) / 2.0f;
    
    TextStyle2 textStyle = this.createTextStyle(textColor, textShadow);
    
    // Translation comes before scaling, so textX and y stay in unscaled units and only the text
    // itself shrinks; the element is then placed at 0, 0 inside the scaled frame.
    matrixStack.pushMatrix();
    matrixStack.translate(textX, y);
    matrixStack.scale(scale, scale);
    
    // The transform is captured while the pushed state is active. popMatrix then restores the
    // stack, so later drawing is neither shifted nor scaled.
    Transform scaledTransform = matrixStack.createTransform();
    sceneCollector.submit(
        new TextElement2(
            RenderStateKey.NORMAL,
            scaledTransform,
            0.0f, 0.0f, z,
            content,
            textStyle
        )
    );
    
    matrixStack.popMatrix();
  }
  
  private TextStyle2 createTextStyle(ColorSetting textColor, boolean textShadow) {
    TextStyle2.Builder builder = TextStyle2.Builder.obtain()
                                     .shadow(textShadow);
    
    // Chroma colors get an AlphaKey brush built from only the alpha of the setting's color; other
    // colors get a solid brush from getRgb.
    if (textColor.isChroma()) {
      builder.textBrush(new AlphaKey(textColor.getColor().getAlpha()));
    } else {
      builder.textBrush(new SolidColor(textColor.getRgb()));
    }
    
    return builder.build();
  }
}
