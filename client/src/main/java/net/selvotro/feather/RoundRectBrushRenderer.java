/*
 * Draws rounded rectangles and their borders as quads written into an allocated vertex buffer,
 * submitting one BufferedDrawCommand per shape. resolveRadii turns margin-style radius arguments
 * into a RoundRectSettings. drawRoundedRect, or drawSolidRoundedRect through defaultTexture,
 * passes those settings to splitIntoRects, which cuts the rectangle and its background texture
 * into up to nine matching pieces that are written through shapeDrawer. drawBorder instead uses
 * batcher, drawing each corner as a ring of quad segments from appendRoundCorner plus four
 * straight strips. pendingRects is scratch state shared by every drawRoundedRect call.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_287;

import org.joml.Matrix4f;

public class RoundRectBrushRenderer {
  /**
   * Shared region of the UI background texture that drawSolidRoundedRect pairs with a solid
   * colour.
   */
  public static final TextureRegion defaultTexture =
      new TextureRegion(
          UiResources.BACKGROUND_TEXTURE,
          110,
          104,
          54,
          54,
          24 + 32,
          24 + 26);
  /**
   * Negative, so it pulls the border inward. With radius 8 and stroke 2, a corner ring spans radii
   * 7.8 to 9.8, and each straight strip overlaps the filled area by 0.2, so no gap shows between
   * fill and stroke.
   */
  private static final float EDGE_OVERLAP = -0.2f;
  private final RectRenderer2 batcher;
  private final RectRenderer shapeDrawer;
  /**
   * Scratch list sized for the nine pieces splitIntoRects can produce. It is cleared at the start
   * of each drawRoundedRect and then reused, so calls must not overlap.
   */
  private final List<PlacedElement> pendingRects = new ArrayList<>(9);
  /**
   * Number of quads per corner arc; drawBorder sizes its vertex buffer from it.
   */
  private final int cornerSegments = 10;
  /**
   * get() is called inside resolveRadii, so the configured radius is read at each call.
   */
  private final Provider<CoreModule> uiSettingsProvider;

  public RoundRectBrushRenderer(
      Provider<CoreModule> uiSettingsProvider,
      RectRenderer2 batcher,
      RectRenderer shapeDrawer) {
    this.uiSettingsProvider = uiSettingsProvider;
    this.batcher = batcher;
    this.shapeDrawer = shapeDrawer;
  }

  public void drawRoundedRect(
      ItemSubmitter submitter,
      BatchBufferAllocator alloc,
      PlacedElement item,
      PairKey bg,
      RoundRectSettings r,
      long order,
      float depth) {
    // Needed because splitIntoRects only appends; leftover pieces from the previous shape would
    // otherwise be drawn again.
    pendingRects.clear();

    var owner = bg.owner;
    splitIntoRects(pendingRects, item, bg, r);
    var pipeline = shapeDrawer.getPipeline(item.key);
    // 9 pieces × 4 vertices = 36, the most splitIntoRects can add.
    var builder = alloc.allocate("RectRoundBuilder", pipeline, 9 * 4);
    // Region covering the inner box of the source texture (left to right, top to bottom). It is
    // used for any piece whose background is a SolidColor.
    var initialRegion =
        new TintedTextureRegion(
            owner.texture,
            owner.left,
            owner.top,
            owner.right - owner.left,
            owner.bottom - owner.top,
            owner.textureWidth,
            owner.textureHeight,
            bg.index);
    for (var pendingRect : pendingRects) {
      var fill = pendingRect.state.background;
      // Each piece is written with its own texture region; any background type other than these
      // two fails with UnsupportedOperationException.
      if (fill instanceof SolidColor) {
        shapeDrawer.writeRectVertices(builder, pendingRect, initialRegion);
      } else if (fill instanceof TintedTextureRegion fillColor) {
        shapeDrawer.writeRectVertices(builder, pendingRect, fillColor);
      } else {
        throw new UnsupportedOperationException();
      }
    }
    var data = shapeDrawer.getTexture(owner.texture);
    // One command covers all pieces and binds the owner's texture; order and depth are passed
    // through unchanged.
    submitter.submit(new BufferedDrawCommand(pipeline, data, builder, order, depth));
  }

  public void drawSolidRoundedRect(
      ItemSubmitter submitter,
      BatchBufferAllocator alloc,
      PlacedElement item,
      SolidColor color,
      RoundRectSettings r,
      long order,
      float depth) {
    // Pairs the default texture with the colour value. That value becomes bg.index and so is the
    // last argument of every TintedTextureRegion built for the pieces.
    drawRoundedRect(submitter, alloc, item, new PairKey(defaultTexture, color.color), r, order, depth);
  }

  // Splits the rectangle into up to nine parts: corners, edges and center.
  public void splitIntoRects(
      Collection<PlacedElement> dst, PlacedElement item, PairKey bgPair, RoundRectSettings r) {
    // The source texture is sliced at bgRegion's left, right, top and bottom lines, just as the
    // item is. Corners take the areas outside these lines, edges take the strips between them, and
    // the centre takes the inner box. For example, textureWidth 100 with left 20 and right 80
    // gives x 0, width 20 for left slices; x 80, width 20 for right slices; and x 20, width 60 for
    // top, bottom and centre.
    var bgRegion = bgPair.owner;
    var bgIndex = bgPair.index;

    var radius = r.radius;
    var texture = bgRegion.texture;

    var style = new ShapeStyle.ShapeStyleBuilder();
    var bgTopLeft =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    0,
                    0,
                    bgRegion.left,
                    bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgTopRight =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.right,
                    0,
                    bgRegion.textureWidth - bgRegion.right,
                    bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgBottomLeft =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    0,
                    bgRegion.bottom,
                    bgRegion.left,
                    bgRegion.textureHeight - bgRegion.bottom,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgBottomRight =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.right,
                    bgRegion.bottom,
                    bgRegion.textureWidth - bgRegion.right,
                    bgRegion.textureHeight - bgRegion.bottom,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgLeft =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    0,
                    bgRegion.top,
                    bgRegion.left,
                    bgRegion.bottom - bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgRight =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.right,
                    bgRegion.top,
                    bgRegion.textureWidth - bgRegion.right,
                    bgRegion.bottom - bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgTop =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.left,
                    0,
                    bgRegion.right - bgRegion.left,
                    bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgBottom =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.left,
                    bgRegion.bottom,
                    bgRegion.right - bgRegion.left,
                    bgRegion.textureHeight - bgRegion.bottom,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();
    var bgCenter =
        style
            .setBackground(
                new TintedTextureRegion(
                    texture,
                    bgRegion.left,
                    bgRegion.top,
                    bgRegion.right - bgRegion.left,
                    bgRegion.bottom - bgRegion.top,
                    bgRegion.textureWidth,
                    bgRegion.textureHeight,
                    bgIndex))
            .build();

    // A side gets an edge strip when either corner on that side is rounded; the strip's thickness
    // is then radius.
    var edgeLeft = r.roundTopLeft || r.roundBottomLeft;
    var edgeRight = r.roundTopRight || r.roundBottomRight;
    var edgeTop = r.roundTopLeft || r.roundTopRight;
    var edgeBottom = r.roundBottomLeft || r.roundBottomRight;

    var cornerTopLeftOffset = r.roundTopLeft ? radius : 0;
    var cornerTopRightOffset = r.roundTopRight ? radius : 0;
    var cornerBottomLeftOffset = r.roundBottomLeft ? radius : 0;

    // Example: a 100×40 item with radius 8 and all corners rounded gives edgeHeight 24 and
    // edgeWidth 84. The strips sit at left (x, y+8), right (x+92, y+8), top (x+8, y) and bottom
    // (x+8, y+32), and the centre at (x+8, y+8) sized 84×24, making nine pieces.
    var edgeHeight = item.height - (edgeTop ? radius : 0) - (edgeBottom ? radius : 0);
    var edgeWidth = item.width - (edgeLeft ? radius : 0) - (edgeRight ? radius : 0);

    var leftX = item.x;
    var leftY = item.y + cornerTopLeftOffset;
    // rightX and bottomY always subtract radius; they are only used when the matching edge flag is
    // set.
    var rightX = item.x + item.width - radius;
    var rightY = item.y + cornerTopRightOffset;
    var topX = item.x + cornerTopLeftOffset;
    var topY = item.y;
    var bottomX = item.x + cornerBottomLeftOffset;
    var bottomY = item.y + item.height - radius;
    var centerX = item.x + (edgeLeft ? radius : 0);
    var centerY = item.y + (edgeTop ? radius : 0);

    // Each rounded corner gets a radius×radius square at its corner of the item; unrounded corners
    // are covered by the edge strips or the centre instead.
    if (r.roundTopLeft) {
      dst.add(
          new PlacedElement(
              item.key, item.transform, item.x, item.y, item.z, radius, radius, bgTopLeft));
    }
    if (r.roundTopRight) {
      dst.add(
          new PlacedElement(
              item.key,
              item.transform,
              item.x + item.width - radius,
              item.y,
              item.z,
              radius,
              radius,
              bgTopRight));
    }
    if (r.roundBottomLeft) {
      dst.add(
          new PlacedElement(
              item.key,
              item.transform,
              item.x,
              item.y + item.height - radius,
              item.z,
              radius,
              radius,
              bgBottomLeft));
    }
    if (r.roundBottomRight) {
      dst.add(
          new PlacedElement(
              item.key,
              item.transform,
              item.x + item.width - radius,
              item.y + item.height - radius,
              item.z,
              radius,
              radius,
              bgBottomRight));
    }

    if (edgeLeft) {
      dst.add(new PlacedElement(item.key, item.transform, leftX, leftY, item.z, radius, edgeHeight, bgLeft));
    }
    if (edgeRight) {
      dst.add(new PlacedElement(item.key, item.transform, rightX, rightY, item.z, radius, edgeHeight, bgRight));
    }

    if (edgeTop) {
      dst.add(new PlacedElement(item.key, item.transform, topX, topY, item.z, edgeWidth, radius, bgTop));
    }
    if (edgeBottom) {
      dst.add(
          new PlacedElement(item.key, item.transform, bottomX, bottomY, item.z, edgeWidth, radius, bgBottom));
    }

    // With no corner rounded, every edge flag is false and the centre piece is the whole item. The
    // centre is skipped when either size is zero or negative; for example, height 40 with radius
    // 20 and both top and bottom rounded gives edgeHeight 0.
    if (edgeWidth > 0 && edgeHeight > 0) {
      dst.add(new PlacedElement(item.key, item.transform, centerX, centerY, item.z, edgeWidth, edgeHeight, bgCenter));
    }
  }

  public void drawBorder(
      ItemSubmitter submitter,
      BatchBufferAllocator alloc,
      PlacedElement item,
      float radius,
      SolidColor stroke,
      float strokeWidth,
      long order,
      float depth) {
    // The border uses batcher's colour pipeline rather than the textured shapeDrawer path.
    var pipeline = batcher.getColor(item.key);

    var strokeColor = stroke.color;
    // 4 corners × cornerSegments quads × 4 vertices, plus 4 straight strips × 4 vertices, which is
    // 176 vertices with 10 segments.
    var builder = alloc.allocate("RectRoundBuilder", pipeline, 4 * cornerSegments * 4 + 4 * 4);
    // All four corners are drawn, whatever the fill's rounding. The start angles π, -π/2, 0 and
    // π/2 each sweep a quarter turn; the first arc runs from (cx-R, cy) to (cx, cy-R), meeting the
    // left and top strips. All border geometry sits at z + 0.1.
    appendRoundCorner(
        builder,
        item.transform,
        (float) Math.PI,
        item.x + radius,
        item.y + radius,
        item.z + 0.1f,
        radius,
        strokeWidth,
        strokeColor);
    appendRoundCorner(
        builder,
        item.transform,
        -(float) Math.PI / 2,
        item.x + item.width - radius,
        item.y + radius,
        item.z + 0.1f,
        radius,
        strokeWidth,
        strokeColor);
    appendRoundCorner(
        builder,
        item.transform,
        0.0f,
        item.x + item.width - radius,
        item.y + item.height - radius,
        item.z + 0.1f,
        radius,
        strokeWidth,
        strokeColor);
    appendRoundCorner(
        builder,
        item.transform,
        (float) Math.PI / 2,
        item.x + radius,
        item.y + item.height - radius,
        item.z + 0.1f,
        radius,
        strokeWidth,
        strokeColor);

    // Top strip: it sits above item.y and is shifted 0.2 into the fill. Its length, width -
    // 2*radius, leaves room for the corner arcs at both ends.
    batcher.drawRect(
        builder,
        new PlacedElement(null, item.transform, item.x + radius,
            item.y - strokeWidth - EDGE_OVERLAP,
            item.z + 0.1f,
            item.width - 2 * radius,
            strokeWidth,
            null),
        strokeColor);
    batcher.drawRect(
        builder,
        new PlacedElement(null, item.transform, item.x + radius,
            item.y + item.height + EDGE_OVERLAP,
            item.z + 0.1f,
            item.width - 2 * radius,
            strokeWidth,
            null),
        strokeColor);
    // The left and right strips mirror the top and bottom strips horizontally, with length height
    // - 2*radius.
    batcher.drawRect(
        builder,
        new PlacedElement(null, item.transform, item.x - strokeWidth - EDGE_OVERLAP,
            item.y + radius,
            item.z + 0.1f,
            strokeWidth,
            item.height - 2 * radius,
            null),
        strokeColor);
    batcher.drawRect(
        builder,
        new PlacedElement(null,
            item.transform, item.x + item.width + EDGE_OVERLAP,
            item.y + radius,
            item.z + 0.1f,
            strokeWidth,
            item.height - 2 * radius,
            null),
        strokeColor);

    var data = batcher.getBuffer();

    submitter.submit(new BufferedDrawCommand(pipeline, data, builder, order, depth));
  }

  private void appendRoundCorner(
      class_287 buffer,
      Matrix4f pose,
      float startAngle,
      float centerX,
      float centerY,
      float z,
      float radius,
      float width,
      int color) {
    // each segment covers an equal share of a quarter turn
    var deltaAngle = 1.0f / cornerSegments * 0.5f * (float) Math.PI;
    // Inner points step back from the outer ones by width along the same direction. The ring
    // therefore spans radius+EDGE_OVERLAP to radius+width+EDGE_OVERLAP; with 10 segments each step
    // is π/20.
    var outerRadius = radius + width + EDGE_OVERLAP;
    var a = startAngle;
    for (int i = 0; i < cornerSegments; i++) {
      var b = a + deltaAngle;

      var ca = Math.cos(a);
      var sa = Math.sin(a);
      var aOuterX = centerX + (float) ca * outerRadius;
      var aOuterY = centerY + (float) sa * outerRadius;
      var aInnerX = aOuterX + (float) (-ca) * width;
      var aInnerY = aOuterY + (float) (-sa) * width;

      var cb = Math.cos(b);
      var sb = Math.sin(b);
      var bOuterX = centerX + (float) cb * outerRadius;
      var bOuterY = centerY + (float) sb * outerRadius;
      var bInnerX = bOuterX + (float) (-cb) * width;
      var bInnerY = bOuterY + (float) (-sb) * width;

      // The colour is set once per segment and applies to all four vertices. They are written
      // inner a, inner b, outer b, outer a, so each quad's corners go around its outline.
      var vertex = DrawHelper.getBuffer();
      vertex.colorPacked(color);

      vertex.position(pose, aInnerX, aInnerY, z).finish(buffer);
      vertex.position(pose, bInnerX, bInnerY, z).finish(buffer);
      vertex.position(pose, bOuterX, bOuterY, z).finish(buffer);
      vertex.position(pose, aOuterX, aOuterY, z).finish(buffer);

      // The angle advances additively; after cornerSegments steps it has reached startAngle + π/2,
      // up to float rounding.
      a += deltaAngle;
    }
  }

  /**
   * Float.MAX_VALUE acts as a request for the default radius, min(height/2, configured
   * backgroundRadius). For example, height 20 gives 6 when the configured value is 6, and 10 when
   * it is 15, which yields fully round ends.
   */
  public RoundRectSettings resolveRadii(Margin4f args, float height) {
    var radius = getRadius(args);
    if (radius == Float.MAX_VALUE) {
      radius = Math.min(height / 2, uiSettingsProvider.get().getConfig().backgroundRadius);
    }

    // Each nonzero side marks one corner, going clockwise: left → top-left, top → top-right, right
    // → bottom-right, bottom → bottom-left, matching the constructor's order.
    return new RoundRectSettings(
        radius, args.left != 0, args.top != 0, args.right != 0, args.bottom != 0);
  }

  /**
   * The first nonzero value in the order top, right, left, bottom wins; the other sides only act
   * as corner flags. Zero on every side gives 0 and no rounded corners. Negative values count as
   * nonzero.
   */
  private float getRadius(Margin4f args) {
    if (args.top != 0) {
      return args.top;
    }
    if (args.right != 0) {
      return args.right;
    }
    if (args.left != 0) {
      return args.left;
    }
    if (args.bottom != 0) {
      return args.bottom;
    }
    return 0f;
  }

  /**
   * Immutable: one radius shared by every rounded corner, plus per-corner flags that
   * splitIntoRects reads to choose its pieces.
   */
  public static class RoundRectSettings {
    public final float radius;
    public final boolean roundTopLeft;
    public final boolean roundTopRight;
    public final boolean roundBottomRight;
    public final boolean roundBottomLeft;

    public RoundRectSettings(
        float radius,
        boolean roundTopLeft,
        boolean roundTopRight,
        boolean roundBottomRight,
        boolean roundBottomLeft) {
      this.radius = radius;
      this.roundTopLeft = roundTopLeft;
      this.roundTopRight = roundTopRight;
      this.roundBottomRight = roundBottomRight;
      this.roundBottomLeft = roundBottomLeft;
    }
  }
}
