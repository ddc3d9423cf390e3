/*
 * Rasterizes a parsed SvgScene tree into a Skija image whose longer side is fitted to maxDim.
 * rasterize creates a raster surface and maps the viewBox onto the scene size. drawGroup and
 * drawItem then recurse through the nodes, applying each node's transform, clip path, opacity
 * layer and mask before drawNode dispatches to shape, text or image drawing. Decoded images are
 * cached by node identity for one rasterize call and closed in its finally block. Because each
 * call builds a fresh renderer, the cache never outlives the call.
 */
package net.selvotro.feather;

import io.github.humbleui.skija.BlendMode;
import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ClipMode;
import io.github.humbleui.skija.ColorFilter;
import io.github.humbleui.skija.Font;
import io.github.humbleui.skija.FontMgr;
import io.github.humbleui.skija.FontStyle;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.Matrix33;
import io.github.humbleui.skija.Paint;
import io.github.humbleui.skija.PaintMode;
import io.github.humbleui.skija.Path;
import io.github.humbleui.skija.PathFillMode;
import io.github.humbleui.skija.PathOp;
import io.github.humbleui.skija.SamplingMode;
import io.github.humbleui.skija.Shader;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.skija.Typeface;
import io.github.humbleui.types.RRect;
import io.github.humbleui.types.Rect;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class SvgRenderer {

    /**
     * The map is keyed by identity, so an image node drawn several times, such as a pattern tile,
     * is decoded once. Entries are owned here and closed when rasterize finishes.
     */
    private final Map<SvgScene.ImageNode, Image> imageCache = new IdentityHashMap<>();

    private SvgRenderer() {}

    static Image rasterize(SvgScene scene, int maxDim) {
        SvgRenderer renderer = new SvgRenderer();
        try {
            float scale = maxDim / Math.max(scene.width, scene.height);
            // Math.max(1, ...) keeps a degenerate side from producing a zero-sized surface.
            int w = Math.max(1, Math.round(scene.width * scale));
            int h = Math.max(1, Math.round(scene.height * scale));


            try (Surface surface = Surface.makeRasterN32Premul(w, h)) {
                Canvas canvas = surface.getCanvas();
                // Clearing to colour 0 makes unpainted areas transparent.
                canvas.clear(0);
                // Root canvas: content-space is the SVG user space; scale + viewBox fit.
                canvas.scale(scale, scale);
                // A missing viewBox, or one with a non-positive width or height, leaves user space
                // in scene units.
                if (scene.viewBox != null && scene.viewBox[2] > 0f && scene.viewBox[3] > 0f) {
                    // For a 100x100 scene with viewBox 0 0 24 24, this scales by about 4.17 so the
                    // viewBox fills the scene. The translate then moves the viewBox origin to 0,0.
                    canvas.scale(scene.width / scene.viewBox[2], scene.height / scene.viewBox[3]);
                    canvas.translate(-scene.viewBox[0], -scene.viewBox[1]);
                }

                renderer.drawGroup(canvas, scene.root);
                // The snapshot is taken before try-with-resources closes the surface, and the
                // returned image belongs to the caller.
                return surface.makeImageSnapshot();
            }
        } finally {
            // Cached images are only needed while drawing, so they are closed even if drawing
            // throws.
            for (Image img : renderer.imageCache.values()) {
                img.close();
            }
        }
    }

    private void drawGroup(Canvas canvas, SvgScene.GroupNode group) {
        for (SvgScene.SceneNode child : group.children) {
            drawItem(canvas, child);
        }
    }

    /**
     * Draws one node inside its own save level, so its transform, clip and layers never reach its
     * siblings. restoreToCount in finally also unwinds any layers left open when drawing throws.
     */
    private void drawItem(Canvas canvas, SvgScene.SceneNode item) {
        int save = canvas.save();
        try {
            // The transform is applied first, so the clip path and mask are read in the node's own
            // coordinate space.
            canvas.concat(toMatrix(item.transform));

            if (item.clipPath != null) {
                clipToShapes(canvas, item.clipPath);
            }

            // Opacity and masks are applied to the node as a whole through an offscreen layer. For
            // example, two overlapping children of a group at opacity 0.5 do not show a darker
            // overlap.
            boolean hasEffects = item.mask != null || item.opacity < 1f;
            if (hasEffects) {
                try (Paint layerPaint = new Paint()) {
                    // Alpha is clamped to 0..1. An opacity of 0.4 composites the layer at 40%.
                    layerPaint.setAlphaf(Math.max(0f, Math.min(1f, item.opacity)));
                    // Mask compositing needs a layer above the content
                    canvas.saveLayer(null, layerPaint);
                }
            }

            drawNode(canvas, item);
            // The mask is drawn after the content and inside the same layer, so its DST_IN blend
            // acts on that content only.
            if (item.mask != null) drawMask(canvas, item.mask);

            // Pops the effects layer and composites it onto the parent with the layer alpha.
            if (hasEffects) canvas.restore();
        } finally {
            canvas.restoreToCount(save);
        }
    }

    private void drawNode(Canvas canvas, SvgScene.SceneNode item) {
        if (item instanceof SvgScene.GroupNode) {
            drawGroup(canvas, (SvgScene.GroupNode) item);
        } else if (item instanceof SvgScene.ShapeNode) {
            drawShape(canvas, (SvgScene.ShapeNode) item);
        } else if (item instanceof SvgScene.TextNode) {
            drawText(canvas, (SvgScene.TextNode) item);
        } else if (item instanceof SvgScene.ImageNode) {
            SvgScene.ImageNode image = (SvgScene.ImageNode) item;
            drawImage(canvas, image, Rect.makeXYWH(image.x, image.y, image.width, image.height));
        }
    }

    private void drawMask(Canvas canvas, SvgScene.Mask mask) {
        try (Paint paint = new Paint()) {
            // DST_IN keeps destination pixels scaled by the source alpha, so the content survives
            // only where the mask draws.
            paint.setBlendMode(BlendMode.DST_IN);
            // For luminance masks, the luma filter turns brightness into alpha, so white reveals
            // the content and black hides it.
            if (!mask.alphaMask) {
                paint.setColorFilter(ColorFilter.getLuma());
            }
            canvas.saveLayer(null, paint);
        }
        // Mask bounds are x, y, width, height. Content outside them adds no alpha, which hides the
        // masked content there.
        if (mask.bounds != null) {
            canvas.clipRect(Rect.makeXYWH(mask.bounds[0], mask.bounds[1], mask.bounds[2], mask.bounds[3]));
        }
        // The mask content goes through drawItem, so its own transform, clip and effects apply.
        drawItem(canvas, mask.content);
        canvas.restore();
    }

    /**
     * Unions every clip shape, each mapped through its own transform, into one path. The canvas
     * clip is then intersected with that path, anti-aliased.
     */
    private void clipToShapes(Canvas canvas, SvgScene.ClipPath clip) {
        Path combined = null;
        for (SvgScene.ShapeNode shape : clip.shapes) {
            Path p = buildPath(shape);
            // Shapes that build no path, such as zero-size rects or empty path data, add nothing
            // to the union.
            if (p == null) continue;
            Path transformed = new Path();
            p.transform(toMatrix(shape.transform), transformed);
            // The untransformed path is closed once its transformed copy exists.
            p.close();
            if (combined == null) {
                combined = transformed;
            } else {
                Path union = Path.makeCombining(combined, transformed, PathOp.UNION);
                combined.close();
                transformed.close();
                // If the union fails, an empty path replaces it, dropping the shapes combined so
                // far.
                combined = union != null ? union : new Path();
            }
        }
        // A clip path with no drawable shapes hides the whole node.
        if (combined == null) {
            canvas.clipRect(Rect.makeXYWH(0, 0, 0, 0)); // empty clip
        } else {
            canvas.clipPath(combined, ClipMode.INTERSECT, true);
            combined.close();
        }
    }

    /**
     * The fill is drawn before the stroke, so the stroke sits on top.
     */
    private void drawShape(Canvas canvas, SvgScene.ShapeNode shape) {
        Path path = buildPath(shape);
        if (path == null) return;
        try {
            SvgScene.ShapeStyle style = shape.style;

            if (!style.fill.isNone()) {
                fillPath(canvas, path, style.fill);
            }

            // Pattern strokes and zero or negative stroke widths draw nothing.
            if (!style.stroke.isNone() && style.strokeWidth > 0 && style.stroke.pattern == null) {
                try (Paint paint = createPaint(style.stroke, path)) {
                    paint.setMode(PaintMode.STROKE);
                    paint.setStrokeWidth(style.strokeWidth);
                    canvas.drawPath(path, paint);
                }
            }
        } finally {
            // The native path is closed whether or not drawing throws.
            path.close();
        }
    }

    /**
     * A pattern fill clips to the path and draws the pattern's image tiles inside it. Any other
     * fill is drawn with a solid or gradient paint from createPaint.
     */
    private void fillPath(Canvas canvas, Path path, SvgScene.Paint fill) {
        if (fill.pattern != null) {
            int save = canvas.save();
            try (Paint opacityPaint = new Paint()) {
                canvas.clipPath(path, ClipMode.INTERSECT, true);
                // A layer is needed for pattern opacity because the tiles are drawn as images
                // rather than with the fill paint.
                if (fill.opacity < 1f) {
                    opacityPaint.setAlphaf(fill.opacity);
                    canvas.saveLayer(null, opacityPaint);
                }
                // Tile coordinates from 0 to 1 span the shape's bounds. With bounds at 10,20 sized
                // 50x40, the tile point 0.5,0.5 lands at 35,40.
                if (fill.pattern.contentUsesBoundingBox) {
                    // Pattern content is given relative to the shape's bounds
                    Rect bounds = path.getBounds();
                    canvas.translate(bounds.getLeft(), bounds.getTop());
                    canvas.scale(bounds.getWidth(), bounds.getHeight());
                }
                for (SvgScene.ImageNode tile : fill.pattern.images) {
                    int tileSave = canvas.save();
                    canvas.concat(toMatrix(tile.transform));
                    drawImage(canvas, tile, Rect.makeXYWH(tile.x, tile.y, tile.width, tile.height));
                    // Each tile's transform is undone before the next tile is drawn.
                    canvas.restoreToCount(tileSave);
                }
            } finally {
                canvas.restoreToCount(save);
            }
            return;
        }
        try (Paint paint = createPaint(fill, path)) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Builds an anti-aliased paint from a solid colour or a linear gradient. The caller owns the
     * paint and closes it.
     */
    private Paint createPaint(SvgScene.Paint spec, Path path) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (spec.gradient != null) {
            SvgScene.Gradient gradient = spec.gradient;
            float x1 = gradient.x1;
            float y1 = gradient.y1;
            float x2 = gradient.x2;
            float y2 = gradient.y2;
            // Bounding-box gradient coordinates are fractions of the path bounds. With left 10 and
            // width 100, x1 0 and x2 1 become 10 and 110.
            if (!gradient.userSpaceUnits) {
                Rect bounds = path.getBounds();
                x1 = bounds.getLeft() + x1 * bounds.getWidth();
                x2 = bounds.getLeft() + x2 * bounds.getWidth();
                y1 = bounds.getTop() + y1 * bounds.getHeight();
                y2 = bounds.getTop() + y2 * bounds.getHeight();
            }
            // A single stop becomes a solid colour. With no stops, the paint keeps its default
            // colour.
            if (gradient.colors.length == 1) {
                paint.setColor(gradient.colors[0]);
            } else if (gradient.colors.length > 1) {
                try (Shader shader = Shader.makeLinearGradient(x1, y1, x2, y2, gradient.colors, gradient.offsets)) {
                    paint.setShader(shader);
                }
            }
        } else {
            paint.setColor(spec.color);
        }
        // Opacity multiplies the existing alpha, so a colour at alpha 0.8 with opacity 0.5 ends at
        // 0.4.
        if (spec.opacity < 1f) {
            paint.setAlphaf(paint.getAlphaf() * spec.opacity);
        }
        return paint;
    }

    /**
     * Draws one text run with a system font matched from the family list. Pattern paints count as
     * invisible for text.
     */
    private static void drawText(Canvas canvas, SvgScene.TextNode text) {
        SvgScene.ShapeStyle style = text.style;
        boolean filled = hasVisibleFill(style.fill);
        boolean stroked = hasVisibleFill(style.stroke) && style.strokeWidth > 0;
        SvgScene.TextFont font = style.font;
        // Returns early for empty text, for no visible fill or stroke, or for a non-positive font
        // size.
        if (text.text.isEmpty() || (!filled && !stroked) || font.getSize() <= 0) return;
        try (Typeface typeface = findTypeface(font.getFamily(), font.isBold());
             Font skFont = typeface != null ? new Font(typeface, font.getSize()) : null) {
            if (skFont == null) return;
            skFont.setSubpixel(true);
            drawTextRun(canvas, text, skFont, filled, stroked);
        }
    }

    private static boolean hasVisibleFill(SvgScene.Paint paint) {
        return !paint.isNone() && paint.pattern == null;
    }

    /**
     * textLength stretches the run horizontally. With an advance of 80 and a textLength of 100,
     * scale is 1.25 and the drawn width is 100.
     */
    private static void drawTextRun(Canvas canvas, SvgScene.TextNode text, Font skFont,
                                    boolean filled, boolean stroked) {
        SvgScene.TextFont font = text.style.font;
        float advance = skFont.measureTextWidth(text.text);
        float scale = text.textLength > 0f && advance > 0f ? text.textLength / advance : 1f;
        float width = advance * scale;
        float startX = text.x;
        // Anchor 1 centres the run on x and anchor 2 ends it at x; any other value starts it at x.
        // The shift uses the stretched width.
        if (font.getAnchor() == 1) { // middle
            startX -= width / 2f;
        } else if (font.getAnchor() == 2) { // end
            startX -= width;
        }

        int save = canvas.save();
        canvas.translate(startX, text.y);
        // Only x is scaled, so glyph height is unchanged, while the stroke width is stretched
        // horizontally along with the glyphs.
        canvas.scale(scale, 1f);
        if (filled) {
            try (Paint paint = createTextPaint(text.style.fill)) {
                canvas.drawString(text.text, 0f, 0f, skFont, paint);
            }
        }
        if (stroked) {
            try (Paint paint = createTextPaint(text.style.stroke)) {
                paint.setMode(PaintMode.STROKE);
                paint.setStrokeWidth(text.style.strokeWidth);
                canvas.drawString(text.text, 0f, 0f, skFont, paint);
            }
        }
        canvas.restoreToCount(save);
    }

    /**
     * Text gets no gradient shader; a gradient is replaced by its first stop colour.
     */
    private static Paint createTextPaint(SvgScene.Paint spec) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(spec.gradient != null && spec.gradient.colors.length > 0
                ? spec.gradient.colors[0] : spec.color);
        // Unlike createPaint, this always multiplies, which gives the same result when opacity is
        // 1.
        paint.setAlphaf(paint.getAlphaf() * spec.opacity);
        return paint;
    }

    /**
     * Tries each comma-separated family in order, removing quotes and skipping CSS generic names.
     * For "Roboto", sans-serif, it returns Roboto if installed; otherwise it falls back to the
     * font manager's default family in the requested weight.
     */
    @Nullable
    private static Typeface findTypeface(String family, boolean bold) {
        FontStyle style = bold ? FontStyle.BOLD : FontStyle.NORMAL;
        FontMgr fontMgr = FontMgr.getDefault();
        Typeface typeface = null;
        for (String requested : family.split(",")) {
            String name = requested.trim().replace("\"", "").replace("'", "");
            if (name.isEmpty() || isGenericFamily(name)) continue;
            typeface = fontMgr.matchFamilyStyle(name, style);
            if (typeface != null) break;
        }
        // A null family asks the font manager for its default family, and this can still return
        // null.
        if (typeface == null) typeface = fontMgr.matchFamilyStyle(null, style);
        return typeface;
    }

    private static boolean isGenericFamily(String family) {
        switch (family.toLowerCase(Locale.ROOT)) {
            case "serif":
            case "sans-serif":
            case "monospace":
            case "cursive":
            case "fantasy":
            case "system-ui":
                return true;
            default:
                return false;
        }
    }

    /**
     * Decodes an image on first use and reuses the cached copy for later draws of the same node. A
     * zero or negative destination width or height falls back to the image's natural size, and the
     * whole source is stretched into the destination with linear sampling.
     */
    private void drawImage(Canvas canvas, SvgScene.ImageNode item, Rect dest) {
        Image img = imageCache.get(item);
        if (img == null) {
            img = decodeImage(item.data);
            // Data that cannot be decoded is not cached, so such a node is tried again on each
            // draw.
            if (img == null) return;
            imageCache.put(item, img);
        }
        float dstW = dest.getWidth() > 0 ? dest.getWidth() : img.getWidth();
        float dstH = dest.getHeight() > 0 ? dest.getHeight() : img.getHeight();
        canvas.drawImageRect(img, Rect.makeWH(img.getWidth(), img.getHeight()),
                Rect.makeXYWH(dest.getLeft(), dest.getTop(), dstW, dstH), SamplingMode.LINEAR, null, true);
    }

    /**
     * Embedded SVG data is rasterized through ImageDecoder, and other formats use Skia's deferred
     * decoding. An IOException on the SVG path yields null, so the image is skipped.
     */
    @Nullable
    private static Image decodeImage(byte[] data) {
        if (!ImageDecoder.isSvg(data, "")) {
            return Image.makeDeferredFromEncodedBytes(data);
        }
        try {
            return ImageDecoder.decodeSvg(data);
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Builds a shape's untransformed geometry. Kind 0 reads x, y, width, height, rx, ry; kind 2
     * reads cx, cy, rx, ry; any other kind parses pathData. Returns null for zero-size shapes or
     * for empty or unparsable path data, and the caller owns the returned path.
     */
    @Nullable
    private static Path buildPath(SvgScene.ShapeNode shape) {
        float[] g = shape.values;
        Path path;
        switch (shape.kind) {
            case 0: // rect
                if (g[2] <= 0 || g[3] <= 0) return null;
                if (g[4] > 0 || g[5] > 0) {
                    // SVG radius semantics: clamp to half the side, no global rescale.
                    float rx = Math.min(g[4], g[2] / 2f);
                    float ry = Math.min(g[5], g[3] / 2f);
                    path = new Path().addRRect(RRect.makeXYWH(g[0], g[1], g[2], g[3], rx, ry));
                } else {
                    path = new Path().addRect(Rect.makeXYWH(g[0], g[1], g[2], g[3]));
                }
                break;
            case 2: // ellipse
                if (g[2] <= 0 || g[3] <= 0) return null;
                // The oval fills the box at the centre plus or minus the radii. cx 50, cy 30, rx
                // 20, ry 10 gives 30,20 to 70,40.
                path = new Path().addOval(Rect.makeLTRB(g[0] - g[2], g[1] - g[3], g[0] + g[2], g[1] + g[3]));
                break;
            default:
                if (shape.pathData == null || shape.pathData.trim().isEmpty()) return null;
                path = Path.makeFromSVGString(shape.pathData);
                if (path == null) return null;
                break;
        }
        // Even-odd fill applies to every kind, including clip shapes built here.
        if (shape.style.evenOdd) {
            path.setFillMode(PathFillMode.EVEN_ODD);
        }
        return path;
    }

    /**
     * Reads the array as a, b, c, d, e, f, mapping x' = a*x + c*y + e and y' = b*x + d*y + f into
     * Skia's row-major 3x3.
     */
    private static Matrix33 toMatrix(float[] m) {
        return new Matrix33(new float[]{m[0], m[2], m[4], m[1], m[3], m[5], 0f, 0f, 1f});
    }
}
