/*
 * Breaks rectangle backgrounds into leaf geometry for a scene. There are two parallel paths. The
 * BackgroundRenderCommand path sends rounded boxes to RoundRectRenderer and otherwise emits a fill
 * rectangle plus four border strips. The StyledElement path sends clipped boxes to
 * RoundRectDecomposer and otherwise emits the fill and then the border strips. Brushes are routed
 * by their runtime type, and unsupported types are logged and skipped rather than thrown. The
 * settings provider is read on each StyledElement decomposition to decide whether an all-max clip
 * counts as no clip.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import net.selvotro.vendor.javax.inject.Provider;

public class RectGeometryDecomposer {

    private static final NamedPreconditions LOG = Assertions.assertThat("RectGeometryDecomposer");

    private final Provider<CoreModule> settingsProvider;
    private final RoundRectDecomposer gradientDecomposer;
    private final RoundRectRenderer roundRectRenderer;

    public RectGeometryDecomposer(Provider<CoreModule> settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.gradientDecomposer = new RoundRectDecomposer(settingsProvider);
        this.roundRectRenderer = new RoundRectRenderer(settingsProvider);
    }

    /**
     * Decomposes a background command into leaf geometry: rounded corners go through
     * RoundRectRenderer (background and border), otherwise the fill and then the border strips.
     */
    public void decompose(ISceneCollector collector, BackgroundRenderCommand data) {
        BoxStyle style = data.style;
        // Returning here stops the flat fill and strips below from being drawn over the rounded
        // output; null radii count as square.
        if (style.radii != null && !style.radii.isZero()) {
            roundRectRenderer.draw(collector, data, style.radii);
            return;
        }

        Marker5 background = style.backgroundBrush;
        // SolidColor and CornerRadii2 brushes both become a flat ColorRectangle; a null background
        // skips the fill but still allows a border.
        if (background instanceof SolidColor || background instanceof CornerRadii2) {
            collector.submitGeometry(new ColorRectangle(data.rectState, data.transform,
                    data.offsetX, data.offsetY, data.offsetZ, data.width, data.height, background, style.opacity));
        } else if (background instanceof TextureView || background instanceof TintedSprite) {
            collector.submitGeometry(new TexturedRectElement(data.rectState, data.transform,
                    data.offsetX, data.offsetY, data.offsetZ, data.width, data.height, background, style.opacity));
        } else if (background != null) {
            LOG.logFormat("Unsupported brush type: {}", background);
        }

        Marker5 border = style.borderBrush;
        // A missing brush or a thickness of zero draws no border.
        if (border == null || style.borderThickness == 0) return;
        if (!(border instanceof SolidColor)) {
            LOG.logFormat("Unsupported border brush type: {}", border);
            return;
        }

        // The strips sit outside the content box: top and bottom are widened by 2w to cover the
        // corners, while left and right span only the content height. With x=10, y=20, width 100,
        // height 50 and w=2, the top strip is at (8,18) with size 104x2 and the right strip is at
        // (110,20) with size 2x50.
        float w = style.borderThickness;
        // The strips' depth is offset by 0.1 from the fill's, so the two do not share a z value.
        float z = data.offsetZ + 0.1f;
        // Top
        collector.submitGeometry(new ColorRectangle(data.rectState, data.transform,
                data.offsetX - w, data.offsetY - w, z, data.width + 2 * w, w, border, style.opacity));
        // Bottom
        collector.submitGeometry(new ColorRectangle(data.rectState, data.transform,
                data.offsetX - w, data.offsetY + data.height, z, data.width + 2 * w, w, border, style.opacity));
        // Left
        collector.submitGeometry(new ColorRectangle(data.rectState, data.transform,
                data.offsetX - w, data.offsetY, z, w, data.height, border, style.opacity));
        // Right
        collector.submitGeometry(new ColorRectangle(data.rectState, data.transform,
                data.offsetX + data.width, data.offsetY, z, w, data.height, border, style.opacity));
    }

    public void decompose(SceneSink sink, StyledElement style) {
        // Corner clipping applies when a border Insets is set and isNoClip rejects it; a null
        // border always takes the flat path.
        boolean hasCornerClipping = style.decoration.border != null && !isNoClip(style.decoration.border);

        if (hasCornerClipping) {
            gradientDecomposer.render(sink, style, style.decoration.border);
            return;
        }

        decomposeFill(sink, style);
    }

    private void decomposeFill(SceneSink sink, StyledElement style) {
        // The fill is submitted before the border strips, so the sink receives them in that order.
        decomposeBrush(sink, style);
        decomposeBorder(sink, style);
    }

    private void decomposeBrush(SceneSink sink, StyledElement style) {
         MarkerInterface brush = style.decoration.fill;
        if (brush == null) return;

        // ColorModulator and CompositeKey brushes count as flat colour and produce
        // ColorRectGeometry.
        boolean isFlatColor = brush instanceof ColorModulator
                || brush instanceof CompositeKey;
        if (isFlatColor) {
            sink.submitGeometry(new ColorRectGeometry(
                    style.style,
                    style.evaluator,
                    style.valueX,
                    style.valueY,
                    style.valueZ,
                    style.width,
                    style.height,
                    brush
            ));
            return;
        }

        // TexturedRect2 and IndexedTarget brushes produce textured geometry; any other type falls
        // through to the log.
        boolean isTexture = brush instanceof TexturedRect2
                || brush instanceof IndexedTarget;
        if (isTexture) {
            sink.submitGeometry(new TexturedRect(
                    style.style,
                    style.evaluator,
                    style.valueX,
                    style.valueY,
                    style.valueZ,
                    style.width,
                    style.height,
                    brush
            ));
            return;
        }

        LOG.logFormat("Unsupported brush type: {}", brush);
    }

    private void decomposeBorder(SceneSink sink, StyledElement style) {
        // The border brush is read from decoration.shadow and its width from strokeWidth; if
        // either is missing or zero, no strips are drawn.
        if (style.decoration.shadow == null) return;
        if (style.decoration.strokeWidth == 0) return;

        if (!(style.decoration.shadow instanceof ColorModulator)) {
            LOG.logFormat("Unsupported border brush type: {}", style.decoration.shadow);
            return;
        }

        ColorModulator borderBrush = (ColorModulator) style.decoration.shadow;
        // Uses the same strip layout as the command path: horizontal strips span width plus 2w,
        // vertical strips only the height, all at z plus 0.1.
        float w = style.decoration.strokeWidth;
        float z = style.valueZ + 0.1f;

        // Top
        sink.submitGeometry(new ColorRectGeometry(style.style, style.evaluator,
                style.valueX - w, style.valueY - w, z, style.width + 2 * w, w, borderBrush));
        // Bottom
        sink.submitGeometry(new ColorRectGeometry(style.style, style.evaluator,
                style.valueX - w, style.valueY + style.height, z, style.width + 2 * w, w, borderBrush));
        // Left
        sink.submitGeometry(new ColorRectGeometry(style.style, style.evaluator,
                style.valueX - w, style.valueY, z, w, style.height, borderBrush));
        // Right
        sink.submitGeometry(new ColorRectGeometry(style.style, style.evaluator,
                style.valueX + style.width, style.valueY, z, w, style.height, borderBrush));
    }

    private boolean isNoClip(Insets clip) {
        // All four insets at Float.MAX_VALUE mark an unbounded clip.
        boolean noClipSize = clip.right == Float.MAX_VALUE
                && clip.bottom == Float.MAX_VALUE
                && clip.top == Float.MAX_VALUE
                && clip.left == Float.MAX_VALUE;
        // An unbounded clip still counts as clipping unless backgroundRadius is zero. For example,
        // radius 4 with all-max insets returns false here, so decompose takes the
        // RoundRectDecomposer path.
        boolean cosmeticsDisabled = settingsProvider.get().getSettings().backgroundRadius == 0;
        return noClipSize && cosmeticsDisabled;
    }

}
