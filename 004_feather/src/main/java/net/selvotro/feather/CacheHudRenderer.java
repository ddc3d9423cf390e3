/*
 * Draws each HUD element's cached atlas region as a textured rectangle on the HUD layer through a
 * render graph pass. render stops when there are no elements or textures, declares each texture
 * handle as read by a new raster pass, and installs a scene producer that later calls drawEntries
 * with the pass's HUD render state. drawEntries scales sizes by the window scale factor and gives
 * each drawn entry its own depth.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.function.Function;

public class CacheHudRenderer extends RenderPass<CacheHudRenderer.RenderRequest> {
    @Override
    public void render(RenderGraphView graph, RenderRequest request) {
        // Returning before addPass means no pass is added to the graph when there is nothing to
        // draw.
        if (Iterables.isEmpty(request.elements)) return;

        List<TextureHandle> components = request.components;
        if (components.isEmpty()) return;

        try (RasterRenderPassBuilder builder = graph.addPass("CacheHUD/Display")) {

            for (TextureHandle texture : components)
                builder.read(texture);

            builder.setSceneProducer((ResourceContext resourceContext, SceneSink sceneSink) -> {
                this.drawEntries(request, resourceContext.get(HudRenderState.class), sceneSink);
            });
        }
    }

    private void drawEntries(RenderRequest request, HudRenderState renderState, SceneSink sceneSink) {
        final double scale = WindowHelper.getScaleFactor();
        // A zero or negative scale would make the inverse below infinite or negative, so nothing
        // is drawn.
        if (scale <= 0.0) return;

        MatrixHolder transform = renderState.wrapRenderSource();

        final float invertedRatio = 1.0F / (float) scale;
        // With scale 2 the ratio is 0.5, so each entry is shifted 16 units left and up, and a
        // 64x32 region draws as 32x16.
        final float pixelWidth = 32.0F * invertedRatio;

        int idx = TimeConstants.longDelayAlt;
        for (HudElement o : request.elements) {
            AtlasRegion r = request.textureLookup.apply(o);
            if (r == null) continue;

            final float x = (float) o.getRelativeX() - pixelWidth;
            final float y = (float) o.getRelativeY() - pixelWidth;
            // Depth rises by 10 for each drawn entry before it is used; entries skipped for a
            // missing region do not advance it.
            final float z = (idx += 10);

            final float width = r.width * invertedRatio;
            final float height = r.height * invertedRatio;

            TexturedRect2 texturedRect = TexturedRect2.fromSpriteBounds(r);

            DrawStyle drawStyle = DrawStyleBuilder
                .createDefault()
                .setFill(texturedRect)
                .setBorderWidth(0)
                .build();

            sceneSink.submitSceneData(new StyledElement(
                RenderLayer.HUD,
                transform,
                x, y, z,
                width, height,
                drawStyle
            ));
        }
    }

    public static class RenderRequest {
        public final Iterable<HudElement> elements;
        public final List<TextureHandle> components;
        public final Function<HudElement, AtlasRegion> textureLookup;

        public RenderRequest(
            Iterable<HudElement> elements,
            List<TextureHandle> components,
            Function<HudElement, AtlasRegion> textureLookup
        ) {
            this.elements = elements;
            this.components = components;
            this.textureLookup = textureLookup;
        }
    }
}
