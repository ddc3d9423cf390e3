/*
 * Declares drawing operations in float coordinates: filled and outlined rects with optional corner
 * radii, image blits, paths, gradient rects and glyph layouts, plus push and pop calls for alpha
 * and translation. The default methods all feed the abstract ones. drawImageRadii and
 * drawImageSized end in drawImageClipped, drawNineSlice ends in drawImageRegion, and drawStyledBox
 * joins pushAlpha, drawRoundedRect, drawOutlinedRect and popTransform. An implementer supplies
 * only the abstract methods, and the defaults pick up any change in them.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface DrawContext {

  void drawRoundedRect(
      final float x,
      final float y,
      final float width,
      final float height,
      final Marker5 paint,
      @Nullable final CornerRadii radii);

  void drawOutlinedRect(
      final float left,
      final float top,
      final float width,
      final float height,
      final Marker5 paint,
      final float thickness,
      @Nullable final CornerRadii cornerRadius);

  /**
   * Same as drawImageClipped with a null paint, so the image is drawn with no tint or paint
   * applied.
   */
  default void drawImageRadii(
      final DrawableImage image,
      final float srcLeft,
      final float srcTop,
      final float srcRight,
      final float srcBottom,
      final float dstX,
      final float dstY,
      final float dstWidth,
      final float dstHeight,
      final boolean nearest,
      @Nullable final CornerRadii cornerRadius) {
    drawImageClipped(
        image, srcLeft, srcTop, srcRight, srcBottom, dstX, dstY, dstWidth, dstHeight, nearest,
        cornerRadius, null);
  }

  void drawImageClipped(
      DrawableImage image,
      float srcLeft,
      float srcTop,
      float srcRight,
      float srcBottom,
      float dstX,
      float dstY,
      float dstWidth,
      float dstHeight,
      boolean pixelated,
      @Nullable CornerRadii cornerRadius,
      @Nullable Marker5 paint);

  /** Draws the whole {@link DrawableImage} scaled to a {@code width}/{@code height} rect. */
  default void drawImageSized(
      final DrawableImage image,
      final float x,
      final float y,
      final float width,
      final float height,
      final boolean nearest) {
    // Uses the whole image as the source, from (0, 0) to (getWidth(), getHeight()), with no corner
    // radii.
    drawImageRadii(
        image, 0, 0, image.getWidth(), image.getHeight(), x, y, x + width, y + height, nearest,
        null);
  }

  void drawImageRegion(
      DrawableImage image,
      final float srcLeftX,
      final float srcLeftY,
      final float srcRightX,
      final float srcRightY,
      final float dstLeftX,
      final float dstLeftY,
      final float dstRightX,
      final float dstRightY,
      final boolean nearest);

  default void drawNineSlice(
      final DrawableImage image,
      final float u1,
      final float v1,
      final float u2,
      final float v2,
      final float dstLeftX,
      final float dstLeftY,
      final float dstRightX,
      final float dstRightY,
      final float screenDepth,
      final boolean nearest) {
    // Passes the u/v rect and the two destination corners unchanged to drawImageRegion, along with
    // the nearest flag.
    drawImageRegion(
        image, u1, v1, u2, v2, dstLeftX, dstLeftY, dstRightX, dstRightY, nearest);
  }

  void drawPaintedRect(
      float x, float y, float width, float height, @Nullable CornerRadii cornerRadius, BoxShadow shadow);

  void drawPath(PathBuilder shape, Marker5 paint);

  void drawStrokedPath(PathBuilder path, Marker5 paint, float thickness);

  void fillRoundedRect(
      float x,
      float y,
      float width,
      float height,
      @Nullable CornerRadii radii);

  /**
   * drawStyledBox undoes a pushAlpha with popTransform, so each pushAlpha or pushTranslate is
   * expected to be balanced by exactly one popTransform.
   */
  void pushAlpha(float alpha);

  void pushTranslate(float dx, float dy);

  void popTransform();

  /**
   * Draws the style's background, then its border centered on the rect's edges; both are faded
   * when the style's opacity is below 1.
   */
  default void drawStyledBox(
      final float x, final float y, final float width, final float height, final BoxStyle style) {
    // Alpha is pushed only below 1, and the pop at the end checks the same flag, so pushes and
    // pops stay balanced.
    final boolean faded = style.opacity < 1F;
    if (faded) {
      pushAlpha(style.opacity);
    }
    if (style.backgroundBrush != null) {
      drawRoundedRect(x, y, width, height, style.backgroundBrush, style.radii);
    }
    // A zero or negative thickness skips the border even when a brush is set.
    if (style.borderBrush != null && style.borderThickness > 0F) {
      // Example: with thickness 4, half is 2, so a 100x50 box at (10, 10) gets its outline at (8,
      // 8) sized 104x54, straddling the box edge.
      final float half = style.borderThickness / 2F;
      drawOutlinedRect(
          x - half,
          y - half,
          width + style.borderThickness,
          height + style.borderThickness,
          style.borderBrush,
          style.borderThickness,
          style.radii);
    }
    if (faded) {
      popTransform();
    }
  }

  void drawGradientRect(
      final float left,
      final float top,
      final float width,
      final float height,
      final float borderRadius,
      float shadowSoftness,
      Marker5 paint);

  void drawGlyphs(TextLayout layout, float x, float y, float lineHeight);

  void drawGlyphsColored(
      TextLayout layout, float x, float y, float lineHeight, int iconSize);
}
