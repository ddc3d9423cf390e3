package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jetbrains.annotations.Nullable;

/**
 * Replays recorded {@link DrawCommandList}s into a flow layer target. Boxes, outlines and arcs go to
 * the scene collector as the scene data the GUI batcher draws ({@link BackgroundRenderCommand},
 * {@link ArcSceneNode}); images, nine-slices, text, path and outer shadow coverage masks go as
 * textured rects, the single-channel masks through a white view with the coverage as alpha, tinted.
 * Translations go to the matrix stack, opacities multiply, and clips (and image masks) become
 * scissor rectangles in target pixels, intersected on a stack whose base is the piece being drawn;
 * corner radii of clips are not applied. Batched geometry is flushed before every scissor change, so
 * it draws with the scissor it was recorded under. Paths are rasterised into coverage masks.
 */
final class DrawListRenderer implements AutoCloseable {
    private static final FeatherAssert LOG = Assertions.forName("DrawListRenderer");
    private static final int KIND_CLIP = 0;
    private static final int KIND_OPACITY = 1;
    private static final int KIND_TRANSLATE = 2;
    private static final ShaderProgramKey[] NO_MATERIALS = new ShaderProgramKey[0];

    private final TextureCache textureCache;
    private final DrawCommandList.DrawCommandReader reader = new DrawCommandList.DrawCommandReader();
    private final Vector3f corner = new Vector3f();
    private final Map<RhiTexture, TextureView2> coverageViews = new IdentityHashMap<>();

    private @Nullable RenderBackend commands;
    private @Nullable ISceneCollector collector;
    private float pixelScale;
    private int targetHeight;
    /** Scissor rectangles in target pixels, top-down: left, top, right, bottom; index 0 is the piece. */
    private int[] clips = new int[4 * 8];
    private int clipDepth;
    /** Push kinds of the list being replayed, so each OP_POP undoes its own push. */
    private int[] pushKinds = new int[32];
    private float[] opacities = new float[32];

    DrawListRenderer(TextureCache textureCache) {
        this.textureCache = textureCache;
    }

    /**
     * Whether a scissor's rows must be turned bottom-up here: never, as what takes them already turns the
     * top-down rows it is given into OpenGL's bottom-up ones (the scissor command's executor,
     * DrawCommandExecutor.executeClear, and a segment's pass, GlRenderPass.clearColor); flipped here as
     * well, a clip landed on its mirror row and what it held was not drawn.
     */
    static boolean needsFlipY() {
        return false;
    }

    /** The bottom-up row of a top-down span {@code top..bottom} in a target {@code targetHeight} high. */
    static int flipY(int top, int bottom, int targetHeight) {
        return targetHeight - bottom;
    }

    /** The pipelines of this renderer's own; the shapes it replays are drawn by the GUI batcher's. */
    static ShaderProgramKey[] getMaterials() {
        return NO_MATERIALS;
    }

    /** Whether a fill brush can be replayed, after {@link #resolveBrush}. */
    static boolean isSupportedBrush(@Nullable Object brush) {
        return brush instanceof SolidColor
                || brush instanceof CornerRadii2
                || brush instanceof NineSliceBrush
                || brush instanceof TextureView
                || brush instanceof TintedSprite
                || brush instanceof Gradient
                || brush instanceof Gradient2;
    }

    /**
     * Gradients are evaluated at the four corners of the box and given as a corner-colour brush;
     * every other brush is returned as it is.
     */
    static Marker5 resolveBrush(Marker5 brush, float x, float y, float width, float height) {
        if (brush instanceof Gradient gradient) {
            // CSS angles: 0 points up, 90 right, 180 (the default) down.
            double radians = Math.toRadians(gradient.angle);
            float dirX = (float) Math.sin(radians);
            float dirY = (float) -Math.cos(radians);
            float length = Math.abs(width * dirX) + Math.abs(height * dirY);
            float[] ts = new float[4];
            float[] xs = {0, width, width, 0};
            float[] ys = {0, 0, height, height};
            for (int i = 0; i < 4; i++) {
                float along = (xs[i] - width / 2f) * dirX + (ys[i] - height / 2f) * dirY;
                ts[i] = length <= 0f ? 0f : along / length + 0.5f;
            }
            return new CornerRadii2(
                    colorAt(ts[0], gradient.getColorCount(), gradient::getColor, gradient::getPosition),
                    colorAt(ts[1], gradient.getColorCount(), gradient::getColor, gradient::getPosition),
                    colorAt(ts[2], gradient.getColorCount(), gradient::getColor, gradient::getPosition),
                    colorAt(ts[3], gradient.getColorCount(), gradient::getColor, gradient::getPosition));
        }
        if (brush instanceof Gradient2 gradient) {
            // Radial, sized to reach the farthest corner; an ellipse keeps the closest-side ratio.
            float cx = gradient.centerX * width;
            float cy = gradient.centerY * height;
            float rx = gradient.circular ? 1f : Math.max(Math.min(cx, width - cx), 1e-3f);
            float ry = gradient.circular ? 1f : Math.max(Math.min(cy, height - cy), 1e-3f);
            float[] xs = {0, width, width, 0};
            float[] ys = {0, 0, height, height};
            float[] ds = new float[4];
            float max = 0f;
            for (int i = 0; i < 4; i++) {
                float dx = (xs[i] - cx) / rx;
                float dy = (ys[i] - cy) / ry;
                ds[i] = (float) Math.sqrt(dx * dx + dy * dy);
                max = Math.max(max, ds[i]);
            }
            int[] colors = new int[4];
            for (int i = 0; i < 4; i++) {
                colors[i] = colorAt(max <= 0f ? 0f : ds[i] / max, gradient.getColorCount(), gradient::getColor, gradient::getPosition);
            }
            return new CornerRadii2(colors[0], colors[1], colors[2], colors[3]);
        }
        return brush;
    }

    /** The stop colour at {@code t}, each ARGB channel interpolated between the stops around it. */
    private static int colorAt(float t, int count, java.util.function.IntUnaryOperator color,
                               java.util.function.IntToDoubleFunction position) {
        if (t <= position.applyAsDouble(0)) {
            return color.applyAsInt(0);
        }
        for (int i = 1; i < count; i++) {
            float end = (float) position.applyAsDouble(i);
            if (t <= end) {
                float start = (float) position.applyAsDouble(i - 1);
                float f = end <= start ? 1f : (t - start) / (end - start);
                return lerpColor(color.applyAsInt(i - 1), color.applyAsInt(i), f);
            }
        }
        return color.applyAsInt(count - 1);
    }

    private static int lerpColor(int from, int to, float f) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= (Math.round(a + (b - a) * f) & 0xFF) << shift;
        }
        return result;
    }

    /**
     * Starts drawing into a target of {@code targetWidth} x {@code targetHeight} pixels, scissored to
     * the piece {@code left..right} x {@code top..bottom} (target pixels, top-down).
     */
    void begin(@Nullable RenderBackend commands, ISceneCollector collector, float pixelScale,
               int targetWidth, int targetHeight, int left, int top, int right, int bottom) {
        this.commands = commands;
        this.collector = collector;
        this.pixelScale = pixelScale;
        this.targetHeight = targetHeight;
        this.clipDepth = 0;
        pushClipRect(Math.max(0, left), Math.max(0, top), Math.min(targetWidth, right), Math.min(targetHeight, bottom));
    }

    /** Flushes what was drawn under the piece scissor and turns the scissor off. */
    void finish() {
        flushGeometry();
        if (commands != null) {
            commands.endFrame();
        }
        clipDepth = 0;
        commands = null;
        collector = null;
    }

    /** Narrows the scissor to the box {@code left..right} x {@code top..bottom} under the current transform. */
    void pushClip(GuiContext gui, float left, float top, float right, float bottom) {
        Matrix4f matrix = gui.getMatrixStack().createTransform().toMat4();
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 4; i++) {
            matrix.transformPosition(i == 1 || i == 2 ? right : left, i >= 2 ? bottom : top, 0f, corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int at = (clipDepth - 1) * 4;
        pushClipRect(
                Math.max(clips[at], (int) Math.floor(minX)),
                Math.max(clips[at + 1], (int) Math.floor(minY)),
                Math.min(clips[at + 2], (int) Math.ceil(maxX)),
                Math.min(clips[at + 3], (int) Math.ceil(maxY)));
    }

    /** Restores the scissor of the enclosing clip. */
    void popClip() {
        if (clipDepth <= 1) {
            return;
        }
        flushGeometry();
        clipDepth--;
        applyScissor();
    }

    private void pushClipRect(int left, int top, int right, int bottom) {
        if (clipDepth > 0) {
            flushGeometry();
        }
        if ((clipDepth + 1) * 4 > clips.length) {
            clips = Arrays.copyOf(clips, clips.length * 2);
        }
        int at = clipDepth * 4;
        clips[at] = left;
        clips[at + 1] = top;
        clips[at + 2] = Math.max(left, right);
        clips[at + 3] = Math.max(top, bottom);
        clipDepth++;
        applyScissor();
    }

    private void applyScissor() {
        if (commands == null) {
            return;
        }
        int at = (clipDepth - 1) * 4;
        int left = clips[at];
        int top = clips[at + 1];
        int right = clips[at + 2];
        int bottom = clips[at + 3];
        commands.setViewport(left, needsFlipY() ? flipY(top, bottom, targetHeight) : top, right - left, bottom - top);
    }

    private boolean isClippedAway() {
        int at = (clipDepth - 1) * 4;
        return clipDepth > 0 && (clips[at] >= clips[at + 2] || clips[at + 1] >= clips[at + 3]);
    }

    private void flushGeometry() {
        if (commands != null && collector instanceof SceneBatcher batcher) {
            batcher.render(commands);
            batcher.clearGeometry();
        }
    }

    /** Replays a list with no image mask. */
    void draw(GuiContext gui, DrawCommandList list, float opacity) {
        draw(gui, list, opacity, null, null);
    }

    /**
     * Replays {@code list} at {@code opacity}. An image mask (left, top, right, bottom in the node's
     * space) clips the list's draws to that box.
     */
    void draw(GuiContext gui, @Nullable DrawCommandList list, float opacity, float @Nullable [] mask, @Nullable CornerRadii maskRadii) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (mask != null) {
            pushClip(gui, mask[0], mask[1], mask[2], mask[3]);
        }
        ZLayerMatrixStack stack = gui.getMatrixStack();
        int depth = 0;
        float alpha = opacity;
        DrawCommandList.DrawCommandReader in = reader.startReading(list);
        try {
            while (in.hasNext()) {
                int op = in.readOp();
                switch (op) {
                    case DrawCommandList.OP_FILL_RECT -> {
                        float x = in.readFloat(), y = in.readFloat(), w = in.readFloat(), h = in.readFloat();
                        Marker5 brush = (Marker5) in.readRef();
                        CornerRadii radii = (CornerRadii) in.readRef();
                        if (isSupportedBrush(brush) && !isClippedAway()) {
                            Marker5 resolved = resolveBrush(brush, x, y, w, h);
                            submit(gui, new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, gui.createTransform(), x, y, 0f, w, h,
                                    new BoxStyle(resolved, null, 0f, radii, alpha)));
                        }
                    }
                    case DrawCommandList.OP_STROKE_RECT -> {
                        float x = in.readFloat(), y = in.readFloat(), w = in.readFloat(), h = in.readFloat();
                        float strokeWidth = in.readFloat();
                        Marker5 brush = (Marker5) in.readRef();
                        CornerRadii radii = (CornerRadii) in.readRef();
                        if (brush instanceof SolidColor && !isClippedAway()) {
                            submit(gui, new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, gui.createTransform(), x, y, 0f, w, h,
                                    new BoxStyle(null, brush, strokeWidth, radii, alpha)));
                        }
                    }
                    case DrawCommandList.OP_ARC -> {
                        float cx = in.readFloat(), cy = in.readFloat(), radius = in.readFloat(), hollow = in.readFloat();
                        float start = in.readFloat(), sweep = in.readFloat();
                        Marker5 brush = (Marker5) in.readRef();
                        if (brush != null && !isClippedAway()) {
                            submit(gui, new ArcSceneNode(RenderState.OPAQUE_BLEND, gui.createTransform(), cx, cy, 0f, radius, hollow, start, sweep,
                                    new BoxStyle(brush, null, 0f, null, alpha)));
                        }
                    }
                    case DrawCommandList.OP_TEXT_LAYOUT, DrawCommandList.OP_TEXT_COLOR -> {
                        float originX = in.readFloat(), originY = in.readFloat();
                        in.readFloat();
                        CachedTextBox box = (CachedTextBox) in.readRef();
                        GpuImage coverage = box == null || isClippedAway() || pixelScale <= 0f ? null : TextRasterCache.getMask(box, pixelScale);
                        if (coverage != null) {
                            // The coverage mask is padded by PADDING pixels on each side of the text box.
                            float pad = TextRasterCache.PADDING / pixelScale;
                            float x0 = originX - pad;
                            float y0 = originY - pad;
                            TextureView brush = new TextureView(TextureSource2.fromView(coverageView(coverage.getTexture())),
                                    coverage.getU0(), coverage.getV0(), coverage.getU1() - coverage.getU0(), coverage.getV1() - coverage.getV0(), box.getColor());
                            gui.getSceneCollector().submitGeometry(new TexturedRectElement(RenderState.OPAQUE_BLEND, gui.createTransform(),
                                    x0, y0, 0f, coverage.getPixelWidth() / pixelScale, coverage.getPixelHeight() / pixelScale, brush, alpha));
                        }
                    }
                    case DrawCommandList.OP_CLIP_RECT -> {
                        float x = in.readFloat(), y = in.readFloat(), w = in.readFloat(), h = in.readFloat();
                        in.readRef();
                        depth = push(depth, KIND_CLIP, alpha);
                        pushClip(gui, x, y, x + w, y + h);
                    }
                    case DrawCommandList.OP_OPACITY -> {
                        float value = in.readFloat();
                        depth = push(depth, KIND_OPACITY, alpha);
                        alpha *= value;
                    }
                    case DrawCommandList.OP_TRANSLATE -> {
                        float x = in.readFloat(), y = in.readFloat();
                        depth = push(depth, KIND_TRANSLATE, alpha);
                        stack.pushMatrix();
                        stack.translate(x, y);
                    }
                    case DrawCommandList.OP_POP -> {
                        if (depth > 0) {
                            depth--;
                            alpha = opacities[depth];
                            if (pushKinds[depth] == KIND_CLIP) {
                                popClip();
                            } else if (pushKinds[depth] == KIND_TRANSLATE) {
                                stack.popMatrix();
                            }
                        }
                    }
                    case DrawCommandList.OP_IMAGE -> {
                        float srcU0 = in.readFloat(), srcV0 = in.readFloat(), srcU1 = in.readFloat(), srcV1 = in.readFloat();
                        float dstX0 = in.readFloat(), dstY0 = in.readFloat(), dstX1 = in.readFloat(), dstY1 = in.readFloat();
                        in.readFloat();
                        DrawableImage image = (DrawableImage) in.readRef();
                        in.readRef();
                        Object maskFill = in.readRef();
                        // Source coordinates are in image pixels; a solid mask fill tints the image.
                        int tint = maskFill instanceof SolidColor solid ? solid.color : -1;
                        RhiTexture texture = isClippedAway() ? null : imageTexture(image, dstX1 - dstX0, dstY1 - dstY0);
                        if (texture != null) {
                            float width = image.getWidth();
                            float height = image.getHeight();
                            drawTexture(gui, texture.getHandle(), srcU0 / width, srcV0 / height, srcU1 / width, srcV1 / height,
                                    dstX0, dstY0, dstX1, dstY1, tint, alpha);
                        }
                    }
                    case DrawCommandList.OP_NINE_SLICE -> {
                        float insetLeft = in.readFloat(), insetTop = in.readFloat(), insetRight = in.readFloat(), insetBottom = in.readFloat();
                        float dstX0 = in.readFloat(), dstY0 = in.readFloat(), dstX1 = in.readFloat(), dstY1 = in.readFloat();
                        float left = in.readFloat(), top = in.readFloat(), right = in.readFloat(), bottom = in.readFloat();
                        in.readFloat();
                        DrawableImage image = (DrawableImage) in.readRef();
                        RhiTexture texture = isClippedAway() ? null : imageTexture(image, dstX1 - dstX0, dstY1 - dstY0);
                        if (texture != null) {
                            float width = image.getWidth();
                            float height = image.getHeight();
                            // Columns and rows: the insets keep their scaled size, the middle stretches.
                            float[] us = {0f, insetLeft / width, 1f - insetRight / width, 1f};
                            float[] vs = {0f, insetTop / height, 1f - insetBottom / height, 1f};
                            float[] xs = {dstX0, dstX0 + left, dstX1 - right, dstX1};
                            float[] ys = {dstY0, dstY0 + top, dstY1 - bottom, dstY1};
                            for (int row = 0; row < 3; row++) {
                                for (int col = 0; col < 3; col++) {
                                    if (xs[col + 1] > xs[col] && ys[row + 1] > ys[row]) {
                                        drawTexture(gui, texture.getHandle(), us[col], vs[row], us[col + 1], vs[row + 1],
                                                xs[col], ys[row], xs[col + 1], ys[row + 1], -1, alpha);
                                    }
                                }
                            }
                        }
                    }
                    case DrawCommandList.OP_FILL_PATH -> {
                        PathBuilder path = (PathBuilder) in.readRef();
                        Object brush = in.readRef();
                        if (path != null && brush instanceof SolidColor solid && !isClippedAway() && pixelScale > 0f) {
                            drawPath(gui, path, solid.color, -1f, alpha);
                        }
                    }
                    case DrawCommandList.OP_STROKE_PATH -> {
                        float strokeWidth = in.readFloat();
                        PathBuilder path = (PathBuilder) in.readRef();
                        Object brush = in.readRef();
                        if (path != null && brush instanceof SolidColor solid && !isClippedAway() && pixelScale > 0f) {
                            drawPath(gui, path, solid.color, strokeWidth, alpha);
                        }
                    }
                    case DrawCommandList.OP_SHADOW -> {
                        float x = in.readFloat(), y = in.readFloat(), w = in.readFloat(), h = in.readFloat();
                        CornerRadii radii = (CornerRadii) in.readRef();
                        BoxShadow shadow = (BoxShadow) in.readRef();
                        // Outer shadows: the blurred rounded-rect mask stretched as nine slices over
                        // the spread box. Inset shadows are not drawn.
                        if (shadow != null && !shadow.isInset() && !isClippedAway() && pixelScale > 0f) {
                            drawShadow(gui, x, y, w, h, radii, shadow, alpha);
                        }
                    }
                    default -> {
                        LOG.fail("Unknown draw op {}", op);
                        return;
                    }
                }
            }
        } finally {
            in.release();
            if (mask != null) {
                popClip();
            }
        }
    }

    /** The image's texture at the destination's pixel size, or null while it cannot be drawn yet. */
    private @Nullable RhiTexture imageTexture(@Nullable DrawableImage image, float width, float height) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        return textureCache.getTexture(image,
                Math.max(1, (int) Math.ceil(width * pixelScale)), Math.max(1, (int) Math.ceil(height * pixelScale)));
    }

    private void drawShadow(GuiContext gui, float x, float y, float w, float h, @Nullable CornerRadii radii, BoxShadow shadow, float alpha) {
        float spread = shadow.getSpread();
        float left = x + shadow.getOffsetX() - spread;
        float top = y + shadow.getOffsetY() - spread;
        float right = x + shadow.getOffsetX() + w + spread;
        float bottom = y + shadow.getOffsetY() + h + spread;
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = radii == null ? 0f
                : Math.max(Math.max(radii.topLeft, radii.topRight), Math.max(radii.bottomRight, radii.bottomLeft));
        radius = Math.max(0f, radius + spread);
        ShadowMaskCache.ShadowMask mask = ShadowMaskCache.getInstance().getMask(radius, shadow.getBlur(), pixelScale);
        if (mask == null) {
            return;
        }
        // The mask holds the rounded rect inset by its padding, so the quad reaches that far past the box.
        float pad = (mask.size - (Math.round(radius * 4F) / 4F * 2F + 2F)) / 2F;
        float x0 = left - pad;
        float y0 = top - pad;
        float x1 = right + pad;
        float y1 = bottom + pad;
        float sliceX = Math.min(mask.slice, (x1 - x0) / 2F);
        float sliceY = Math.min(mask.slice, (y1 - y0) / 2F);
        GpuImage image = mask.alpha;
        float u0 = image.getU0();
        float v0 = image.getV0();
        float du = image.getU1() - u0;
        float dv = image.getV1() - v0;
        float[] us = {u0, u0 + du * sliceX / mask.size, u0 + du * (1F - sliceX / mask.size), u0 + du};
        float[] vs = {v0, v0 + dv * sliceY / mask.size, v0 + dv * (1F - sliceY / mask.size), v0 + dv};
        float[] xs = {x0, x0 + sliceX, x1 - sliceX, x1};
        float[] ys = {y0, y0 + sliceY, y1 - sliceY, y1};
        TextureView2 view = coverageView(image.getTexture());
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if (xs[col + 1] > xs[col] && ys[row + 1] > ys[row]) {
                    drawTexture(gui, view, us[col], vs[row], us[col + 1], vs[row + 1],
                            xs[col], ys[row], xs[col + 1], ys[row + 1], shadow.getColor(), alpha);
                }
            }
        }
    }

    /**
     * Fills ({@code strokeWidth < 0}) or strokes a path in one colour: the path is rasterised into a
     * coverage mask at the pixel scale, kept in the path's native slot (released when the path
     * changes) and drawn as a tinted textured rect.
     */
    private void drawPath(GuiContext gui, PathBuilder path, int color, float strokeWidth, float alpha) {
        AutoCloseable cached = path.getNativePath();
        PathMask mask = cached instanceof PathMask held && held.scale == pixelScale && held.strokeWidth == strokeWidth
                ? held : null;
        if (mask == null) {
            mask = PathMask.rasterize(path, pixelScale, strokeWidth);
            if (mask == null) {
                return;
            }
            path.setNativePath(mask);
        }
        GpuImage image = mask.coverage;
        TextureView brush = new TextureView(TextureSource2.fromView(coverageView(image.getTexture())),
                image.getU0(), image.getV0(), image.getU1() - image.getU0(), image.getV1() - image.getV0(), color);
        gui.getSceneCollector().submitGeometry(new TexturedRectElement(RenderState.OPAQUE_BLEND, gui.createTransform(),
                mask.left, mask.top, 0f, image.getPixelWidth() / pixelScale, image.getPixelHeight() / pixelScale, brush, alpha));
    }

    /** A path's coverage mask and where its top-left corner sits in the path's space. */
    static final class PathMask implements AutoCloseable {
        private static final int PADDING = 2;

        final GpuImage coverage;
        final float scale;
        final float strokeWidth;
        final float left;
        final float top;

        private PathMask(GpuImage coverage, float scale, float strokeWidth, float left, float top) {
            this.coverage = coverage;
            this.scale = scale;
            this.strokeWidth = strokeWidth;
            this.left = left;
            this.top = top;
        }

        static @Nullable PathMask rasterize(PathBuilder source, float scale, float strokeWidth) {
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            int point = 0;
            try (io.github.humbleui.skija.Path path = new io.github.humbleui.skija.Path()) {
                path.setFillMode(source.isEvenOdd() ? io.github.humbleui.skija.PathFillMode.EVEN_ODD
                        : io.github.humbleui.skija.PathFillMode.WINDING);
                float[] p = new float[6];
                for (int verb = 0; verb < source.getVerbCount(); verb++) {
                    int kind = source.getVerb(verb);
                    int count = kind == PathBuilder.VERB_CLOSE ? 0 : kind == PathBuilder.VERB_QUAD ? 2 : kind == PathBuilder.VERB_CUBIC ? 3 : 1;
                    for (int i = 0; i < count; i++) {
                        p[i * 2] = source.getPoint(point++);
                        p[i * 2 + 1] = source.getPoint(point++);
                        minX = Math.min(minX, p[i * 2]);
                        minY = Math.min(minY, p[i * 2 + 1]);
                        maxX = Math.max(maxX, p[i * 2]);
                        maxY = Math.max(maxY, p[i * 2 + 1]);
                    }
                    switch (kind) {
                        case PathBuilder.VERB_MOVE -> path.moveTo(p[0], p[1]);
                        case PathBuilder.VERB_LINE -> path.lineTo(p[0], p[1]);
                        case PathBuilder.VERB_QUAD -> path.quadTo(p[0], p[1], p[2], p[3]);
                        case PathBuilder.VERB_CUBIC -> path.cubicTo(p[0], p[1], p[2], p[3], p[4], p[5]);
                        default -> path.closePath();
                    }
                }
                if (minX > maxX) {
                    return null;
                }
                float reach = strokeWidth > 0f ? strokeWidth / 2f : 0f;
                float left = minX - reach - PADDING / scale;
                float top = minY - reach - PADDING / scale;
                int width = (int) Math.ceil((maxX - minX + reach * 2f) * scale) + PADDING * 2;
                int height = (int) Math.ceil((maxY - minY + reach * 2f) * scale) + PADDING * 2;
                try (io.github.humbleui.skija.Surface surface = io.github.humbleui.skija.Surface.makeRaster(
                        io.github.humbleui.skija.ImageInfo.makeA8(width, height));
                     io.github.humbleui.skija.Paint paint = new io.github.humbleui.skija.Paint().setColor(0xFFFFFFFF);
                     io.github.humbleui.skija.Pixmap pixmap = new io.github.humbleui.skija.Pixmap()) {
                    if (strokeWidth >= 0f) {
                        paint.setMode(io.github.humbleui.skija.PaintMode.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                    }
                    io.github.humbleui.skija.Canvas canvas = surface.getCanvas();
                    canvas.clear(0);
                    canvas.scale(scale, scale);
                    canvas.translate(-left, -top);
                    canvas.drawPath(path, paint);
                    if (!surface.peekPixels(pixmap)) {
                        return null;
                    }
                    GpuImage coverage = GpuImage.create("Flow path", pixmap.getBuffer(), pixmap.getRowBytes(), 1, 0, width, height);
                    return coverage == null ? null : new PathMask(coverage, scale, strokeWidth, left, top);
                }
            }
        }

        @Override
        public void close() {
            coverage.close();
        }
    }

    /** A view of a single-channel coverage texture that reads white with the coverage as alpha. */
    private TextureView2 coverageView(RhiTexture texture) {
        TextureView2 view = coverageViews.get(texture);
        if (view == null || !view.isUsable()) {
            // Views of textures that were released since are dropped along with this one.
            coverageViews.entrySet().removeIf(entry -> {
                boolean stale = entry.getValue() == null || !entry.getValue().isUsable();
                if (stale && entry.getValue() != null) {
                    entry.getValue().close();
                }
                return stale;
            });
            view = TextureView2.create(texture, TextureViewDesc.builder()
                    .swizzle(ChannelSource.ONE, ChannelSource.ONE, ChannelSource.ONE, ChannelSource.R)
                    .build());
            coverageViews.put(texture, view);
        }
        return view;
    }

    private static void drawTexture(GuiContext gui, TextureView2 view, float u0, float v0, float u1, float v1,
                                    float x0, float y0, float x1, float y1, int tint, float alpha) {
        TextureView brush = new TextureView(TextureSource2.fromView(view), u0, v0, u1 - u0, v1 - v0, tint);
        gui.getSceneCollector().submitGeometry(new TexturedRectElement(RenderState.OPAQUE_BLEND, gui.createTransform(),
                x0, y0, 0f, x1 - x0, y1 - y0, brush, alpha));
    }

    private int push(int depth, int kind, float alpha) {
        if (depth == pushKinds.length) {
            pushKinds = Arrays.copyOf(pushKinds, depth * 2);
            opacities = Arrays.copyOf(opacities, depth * 2);
        }
        pushKinds[depth] = kind;
        opacities[depth] = alpha;
        return depth + 1;
    }

    private static void submit(GuiContext gui, gg.telvavio.renderer.rendergraph.scene.ISceneData data) {
        gui.getSceneCollector().submit(data);
    }

    @Override
    public void close() {
        for (TextureView2 view : coverageViews.values()) {
            if (view != null) {
                view.close();
            }
        }
        coverageViews.clear();
        textureCache.close();
    }
}
