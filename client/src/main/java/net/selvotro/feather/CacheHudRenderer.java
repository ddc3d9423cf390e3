/*
 * Adds a render-graph pass that draws the atlas texture region of each cacheable layout element as
 * a textured rectangle. build returns early when there are no elements or no atlas textures.
 * Otherwise it registers every atlas handle on the pass and installs a callback. That callback
 * later calls submitRects with the GUI context, which turns each element that has a region into a
 * background command at a rising depth.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.List;
import java.util.function.Function;

public class CacheHudRenderer extends RenderPass2<CacheHudRenderer.RenderData> {

    /**
     * Inputs captured by the pass callback; viewLookup may return null for an element, and that
     * element is then not drawn.
     */
    public static class RenderData {
        public final Iterable<AbstractLayoutElement> elements;
        public final List<TextureHandle> atlasTextures;
        public final Function<AbstractLayoutElement, TextureRegion3> viewLookup;

        public RenderData(Iterable<AbstractLayoutElement> cacheableElements,
                          List<TextureHandle> atlasTextureHandles,
                          Function<AbstractLayoutElement, TextureRegion3> viewLookup) {
            this.elements = cacheableElements;
            this.atlasTextures = atlasTextureHandles;
            this.viewLookup = viewLookup;
        }
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, RenderData data) {
        // An empty element set adds no pass at all, so no atlas handles are registered and no
        // callback is installed.
        if (Iterables.isEmpty(data.elements)) return;

        List<TextureHandle> atlasTextures = data.atlasTextures;
        if (atlasTextures.isEmpty()) return;

        // The try-with-resources closes the pass builder once the handles and the callback are
        // set, so all setup must happen inside this block.
        try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("CacheHUD/Display")) {
            for (TextureHandle handle : atlasTextures) {
                passBuilder.onScreenChanged(handle);
            }
            // The lambda captures data, so the elements and the lookup are read when the pass
            // runs, not when build is called.
            passBuilder.setCursor((context, collector) ->
                this.submitRects(data, context.get(GuiContext.class), collector));
        }
    }

    private void submitRects(RenderData data, GuiContext guiContext, ISceneCollector collector) {
        double scaleFactor = WindowInfo.getGuiScale();

        // A scale of zero or below would give an infinite or negative inverse, so nothing is
        // submitted.
        if (scaleFactor <= 0.0) {
            return;
        }

        Transform transform = guiContext.createTransform();

        float invScaleFactor = 1.0F / (float) scaleFactor;
        // Offsets and sizes are divided by the GUI scale: at scale 2 the padding is 32 × 0.5 = 16
        // and a 64-pixel-wide region becomes 32 wide.
        float paddingOffset = 32.0F * invScaleFactor;
        // Depth starts at cacheLimit and rises by 10 before each drawn element, so the first drawn
        // element sits at cacheLimit + 10; elements skipped for a null view don't advance it.
        int zCounter = TimingDefaults.cacheLimit;

        for (AbstractLayoutElement element : data.elements) {
            TextureRegion3 view = data.viewLookup.apply(element);

            if (view == null) continue;

            float x = (float) element.getY2() - paddingOffset;
            float y = (float) element.getX2() - paddingOffset;
            zCounter += 10;
            float z = zCounter;

            float scaledWidth = view.width * invScaleFactor;
            float scaledHeight = view.height * invScaleFactor;

            TextureView brush = TextureView.fromView(view);
            BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(brush)
                .setCornerRadius(0F)
                .build();
            BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.TRANSPARENT_NO_DEPTH,
                transform,
                x, y, z,
                scaledWidth, scaledHeight,
                style
            );
            collector.submit(rectData);
        }
    }
}
