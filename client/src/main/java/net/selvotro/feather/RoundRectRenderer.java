/*
 * Turns a background render command into scene geometry. draw resolves the background brush:
 * nine-slice, solid and four-corner-color brushes are cut into up to nine textured rects placed
 * around one shared corner radius, while plain textures and sprites become a single rect.
 * computeCornerInfo reduces per-corner radii to that radius plus on/off flags that drawSlices uses
 * to place each piece. The nine slice brushes are cached for the last descriptor and tint. A
 * solid-color border is submitted afterwards as a separate rounded-rect element.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

/**
 * Decomposes a rounded rectangle background into up to 9 textured rect draws.
 * <p>
 * 4 corners, 4 edges, 1 center fill.
 */
public class RoundRectRenderer {
    /**
     * Reports unsupported background and border brush types from draw.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("RoundRectGeometryDecomposer");
    /**
     * Region sliced for SolidColor and four-corner-color backgrounds; those brushes supply only a
     * tint, so the shape comes from this shared texture.
     */
    public static final TextureRegion defaultDescriptor = new TextureRegion(
            Textures.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50
    );

    private final Provider<CoreModule> coreProvider;
    /**
     * Single-entry cache for sliceBrushes: the descriptor (compared by reference) and tint of the
     * last build and its nine brushes. A non-null descriptor never matches the initial null, so
     * the first call always builds.
     */
    private TextureRegion cachedDescriptor;
    private int cachedTintColor;
    private TextureView[] cachedBrushes;

    public RoundRectRenderer(Provider<CoreModule> core) {
        this.coreProvider = core;
    }

    /**
     * Submits the background and border geometry for the given rect.
     */
    public void draw(ISceneCollector sceneCollector, BackgroundRenderCommand data, CornerRadii cornerRadii) {
        // Computed first because both the sliced background and the border use its radius.
        CornerInfo cornerInfo = this.computeCornerInfo(cornerRadii, data.height);

        // Resolve brush once, branch on type.
        Marker5 background = data.style.backgroundBrush == null
                ? null
                : DrawListRenderer.resolveBrush(data.style.backgroundBrush, data.offsetX, data.offsetY, data.width, data.height);

        // Nine-slice brushes bring their own region and tint; the next two branches reuse
        // defaultDescriptor and supply only a color.
        if (background instanceof NineSliceBrush nineSliceBrush) {
            this.drawSlices(sceneCollector, data, nineSliceBrush.descriptor, nineSliceBrush.tintColor, cornerInfo);
        } else if (background instanceof SolidColor solidBgBrush) {
            this.drawSlices(sceneCollector, data, defaultDescriptor, solidBgBrush.color, cornerInfo);
        } else if (background instanceof CornerRadii2) {
            // The four corner colors are flattened to their average, since every slice is drawn
            // with one tint.
            this.drawSlices(sceneCollector, data, defaultDescriptor, averageColor((CornerRadii2) background), cornerInfo);
        } else if (background instanceof TextureView || background instanceof TintedSprite) {
            // Stretched over the whole rect with no corner handling, so for these brushes the
            // radii only shape the border.
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, data.offsetX, data.offsetY, data.offsetZ, data.width, data.height, background, data.style.opacity));
        } else if (background != null) {
            // Returning here also suppresses the border; a null background brush instead falls
            // through and the border is still drawn.
            LOGGER.fail("Unsupported background brush type: {}", background.getClass().getSimpleName());
            return;
        }

        // Border (only for solid colors)
        if (data.style.borderBrush == null) return;

        // Drawn as one rounded rect using the shared radius and borderThickness; any other brush
        // type is reported and nothing is drawn.
        if (data.style.borderBrush instanceof SolidColor) {
            sceneCollector.submitGeometry(new RoundedRect(data.rectState, data.transform, data.offsetX, data.offsetY, data.offsetZ, data.width, data.height, cornerInfo.radius, data.style.borderThickness, (SolidColor) data.style.borderBrush, data.style.opacity));
        } else {
            LOGGER.fail("Unsupported border brush type: {}", data.style.borderBrush.getClass().getSimpleName());
        }
    }

    /**
     * Averages each 8-bit ARGB channel of the four corners, rounding to nearest by adding 2 before
     * dividing by 4. Example: alphas 0xFF, 0xFF, 0, 0 sum to 510, and (510 + 2) / 4 = 128. Each
     * sum is at most 1020, so after division every channel fits back into its 8 bits.
     */
    static int averageColor(CornerRadii2 gradient) {
        int[] corners = {gradient.topLeft, gradient.topRight, gradient.bottomRight, gradient.bottomLeft};
        int a = 0, r = 0, g = 0, b = 0;
        for (int c : corners) {
            // Unsigned shift keeps alpha in 0..255 even when the top bit is set; the other
            // channels are masked instead.
            a += c >>> 24;
            r += (c >> 16) & 0xFF;
            g += (c >> 8) & 0xFF;
            b += c & 0xFF;
        }
        return ((a + 2) / 4) << 24 | ((r + 2) / 4) << 16 | ((g + 2) / 4) << 8 | (b + 2) / 4;
    }

    private TextureView[] sliceBrushes(TextureRegion descriptor, int tintColor) {
        // Reference comparison: an equal but distinct TextureRegion misses the cache and rebuilds
        // all nine brushes.
        if (descriptor == this.cachedDescriptor && tintColor == this.cachedTintColor) {
            return this.cachedBrushes;
        }

        class_2960 location = descriptor.texture;
        int textureWidth = descriptor.textureWidth;
        int textureHeight = descriptor.textureHeight;
        // Index 0 is the left/top margin starting at 0, index 1 the right/bottom margin starting
        // at right/bottom, index 2 the middle band between them. For a 16-wide texture with left 4
        // and right 12, the columns are x 0 width 4, x 12 width 4 and x 4 width 8.
        float[] xs = {0, descriptor.right, descriptor.left};
        float[] ys = {0, descriptor.bottom, descriptor.top};
        int[] widths = {descriptor.left, textureWidth - descriptor.right, descriptor.right - descriptor.left};
        int[] heights = {descriptor.top, textureHeight - descriptor.bottom, descriptor.bottom - descriptor.top};

        TextureView[] brushes = new TextureView[9];
        int idx = 0;
        // {column, row} per slice; column/row 0 = left/top, 1 = right/bottom, 2 = middle
        // NINE_SLICE order: 0=TL, 1=TR, 2=BL, 3=BR, 4=Left, 5=Right, 6=Top, 7=Bot, 8=Center
        int[][] sliceMapping = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}, {2, 0}, {2, 1}, {2, 2}};
        // Each entry pairs one column with one row; the resulting order is the index contract
        // drawSlices relies on when it reads slices[0] to slices[8].
        for (int[] pos : sliceMapping) {
            int col = pos[0], row = pos[1];
            brushes[idx++] = new TextureView(
                    location,
                    xs[col], ys[row],
                    widths[col], heights[row],
                    textureWidth, textureHeight,
                    tintColor
            );
        }

        // The cache is replaced only after the full array is built.
        this.cachedDescriptor = descriptor;
        this.cachedTintColor = tintColor;
        this.cachedBrushes = brushes;
        return brushes;
    }

    private void drawSlices(
            ISceneCollector sceneCollector, BackgroundRenderCommand data,
            TextureRegion descriptor, int tintColor, CornerInfo cornerInfo
    ) {
        float opacity = data.style.opacity;
        float uniformCornerRadius = cornerInfo.radius;

        TextureView[] slices = this.sliceBrushes(descriptor, tintColor);
        TextureView topLeftBrush = slices[0];
        TextureView topRightBrush = slices[1];
        TextureView bottomLeftBrush = slices[2];
        TextureView bottomRightBrush = slices[3];
        TextureView leftBrush = slices[4];
        TextureView rightBrush = slices[5];
        TextureView topBrush = slices[6];
        TextureView bottomBrush = slices[7];
        TextureView middleBrush = slices[8];


        // A side's edge strip is needed when either corner on that side is rounded; with no
        // rounded corners every corner and edge is skipped and the center covers the whole rect.
        boolean showLeftEdge = cornerInfo.topLeft || cornerInfo.bottomLeft;
        boolean showRightEdge = cornerInfo.topRight || cornerInfo.bottomRight;
        boolean showTopEdge = cornerInfo.topLeft || cornerInfo.topRight;
        boolean showBottomEdge = cornerInfo.bottomLeft || cornerInfo.bottomRight;

        // Center extent is the rect minus one radius per shown edge. Example: 100 by 40 with
        // radius 8 and all corners rounded gives an 84 by 24 center at offset plus (8, 8).
        float middleHeight = data.height - (showBottomEdge ? uniformCornerRadius : 0f) - (showTopEdge ? uniformCornerRadius : 0f);
        float middleWidth = data.width - (showRightEdge ? uniformCornerRadius : 0f) - (showLeftEdge ? uniformCornerRadius : 0f);

        // Edge rect positions (computed before drawing)
        float leftEdgeX = data.offsetX;
        // Side strips start below a rounded top corner but always take middleHeight, so they line
        // up with the center.
        float leftEdgeY = data.offsetY + (cornerInfo.topLeft ? uniformCornerRadius : 0f);

        // The right and bottom strips always sit one radius in from the far side, regardless of
        // corner flags; they are only drawn when the matching show flag is set.
        float rightEdgeX = data.offsetX + data.width - uniformCornerRadius;
        float rightEdgeY = data.offsetY + (cornerInfo.topRight ? uniformCornerRadius : 0f);

        float topEdgeX = data.offsetX + (cornerInfo.topLeft ? uniformCornerRadius : 0f);
        float topEdgeY = data.offsetY;

        float bottomEdgeX = data.offsetX + (cornerInfo.bottomLeft ? uniformCornerRadius : 0f);
        float bottomEdgeY = data.offsetY + data.height - uniformCornerRadius;

        // Same offsets the edge flags use, so the center starts where the left and top strips end.
        float middleX = data.offsetX + ((cornerInfo.topLeft || cornerInfo.bottomLeft) ? uniformCornerRadius : 0f);
        float middleY = data.offsetY + ((cornerInfo.topLeft || cornerInfo.topRight) ? uniformCornerRadius : 0f);

        // Draw corners
        if (cornerInfo.topLeft) {
            // Corner pieces are square, radius by radius, pinned to the rect's corners.
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, data.offsetX, data.offsetY, data.offsetZ, uniformCornerRadius, uniformCornerRadius, topLeftBrush, opacity));
        }
        if (cornerInfo.topRight) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, data.offsetX + data.width - uniformCornerRadius, data.offsetY, data.offsetZ, uniformCornerRadius, uniformCornerRadius, topRightBrush, opacity));
        }
        if (cornerInfo.bottomLeft) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, data.offsetX, data.offsetY + data.height - uniformCornerRadius, data.offsetZ, uniformCornerRadius, uniformCornerRadius, bottomLeftBrush, opacity));
        }
        if (cornerInfo.bottomRight) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, data.offsetX + data.width - uniformCornerRadius, data.offsetY + data.height - uniformCornerRadius, data.offsetZ, uniformCornerRadius, uniformCornerRadius, bottomRightBrush, opacity));
        }

        // Draw edges

        if (showLeftEdge) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, leftEdgeX, leftEdgeY, data.offsetZ, uniformCornerRadius, middleHeight, leftBrush, opacity));
        }

        if (showRightEdge) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, rightEdgeX, rightEdgeY, data.offsetZ, uniformCornerRadius, middleHeight, rightBrush, opacity));
        }

        if (showTopEdge) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, topEdgeX, topEdgeY, data.offsetZ, middleWidth, uniformCornerRadius, topBrush, opacity));
        }

        if (showBottomEdge) {
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, bottomEdgeX, bottomEdgeY, data.offsetZ, middleWidth, uniformCornerRadius, bottomBrush, opacity));
        }

        // Draw center
        if (middleWidth > 0 && middleHeight > 0) {
            // Skipped when the strips use up the whole width or height, e.g. radius 20 on a
            // 40-high rect with top and bottom strips shown leaves middleHeight 0.
            sceneCollector.submitGeometry(new TexturedRectElement(data.rectState, data.transform, middleX, middleY, data.offsetZ, middleWidth, middleHeight, middleBrush, opacity));
        }

    }

    /**
     * Reduces four radii to one shared radius; corners whose own radius is zero are flagged off
     * and stay square.
     */
    public CornerInfo computeCornerInfo(CornerRadii radii, float rectHeight) {
        float uniformCornerRadius;
        uniformCornerRadius = this.resolveRadius(radii);
        // Float.MAX_VALUE asks for the configured default: the settings' backgroundRadius clamped
        // to half the rect height, so height 20 with a setting of 12 gives 10. Only this path
        // reads the core provider.
        if (uniformCornerRadius == Float.MAX_VALUE) {
            uniformCornerRadius = Math.min(rectHeight / 2f, coreProvider.get().getSettings().backgroundRadius);
        }

        // A MAX_VALUE corner is non-zero, so it is still flagged as rounded.
        return new CornerInfo(
                uniformCornerRadius,
                radii.topLeft != 0f,
                radii.topRight != 0f,
                radii.bottomRight != 0f,
                radii.bottomLeft != 0f
        );
    }

    /**
     * Returns the first non-zero radius in the order topRight, bottomRight, topLeft, bottomLeft,
     * or 0 when all are zero.
     */
    private float resolveRadius(CornerRadii radii) {
        if (radii.topRight != 0f) return radii.topRight;
        if (radii.bottomRight != 0f) return radii.bottomRight;
        if (radii.topLeft != 0f) return radii.topLeft;
        if (radii.bottomLeft != 0f) return radii.bottomLeft;
        return 0f;
    }

    /**
     * One radius shared by all corners and which corners use it; drawSlices reads it for placement
     * and draw for the border.
     */
    public static class CornerInfo {
        public final float radius;
        public final boolean topLeft, topRight, bottomRight, bottomLeft;

        public CornerInfo(float uniformCornerRadius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
            this.radius = uniformCornerRadius;
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
        }
    }
}
