/*
 * Renders cached HUD elements into their atlas textures. render gets entries grouped by atlas,
 * declares a depth texture the size of each atlas and adds one raster pass per atlas through
 * renderAtlas. Each pass sets an orthographic view over the atlas's pixel grid. renderEntries then
 * walks the entries, and renderEntry clips to each entry's region, clears it and lays the element
 * out through renderElement. On success it stores the region as the entry's frame and schedules
 * the next refresh. The HUD_CACHE render target is set for the whole entry loop and reset
 * afterwards, even when an entry throws.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

public class CacheHudRenderPipeline
extends RenderPass<CacheHudRenderPipeline.Data2> {
    private static final Logger LOGGER = DevLog.getLogger("CacheHudRenderPassPipeline");
    private static final NamedPreconditions LOG = Assertions.assertThat("CacheHudRenderPassPipeline");
    private static final float ATLAS_NEAR = 1000.0f;
    private static final float ATLAS_FAR = 21000.0f;
    private static final float ATLAS_Z_OFFSET = -11000.0f;

    @Override
    public void render(RenderGraphView graph, Data2 data) {
        // Nothing is declared or scheduled when no atlas has work this frame.
        if (data.entriesByAtlas.isEmpty()) {
            return;
        }
        for (List<CachedElementEntry> entries : data.entriesByAtlas.values()) {
            if (entries.isEmpty()) continue;
            // Every entry in one list shares an atlas, so the first entry's region supplies the
            // colour texture and its size.
            AtlasRegion view = entries.get(0).view;
            TextureHandle atlasColor = view.texture;
            RhiTextureDesc atlasDesc = view.textureInfo;
            // The identity hash of the colour texture ties the depth texture's name to that atlas,
            // so each atlas gets its own depth resource.
            String depthName = "cache-hud-depth-" + System.identityHashCode(atlasColor);
            RhiTextureDesc depthDesc = RhiTextureDesc.texture2D(atlasDesc.getWidth(), atlasDesc.getHeight(), InternalFormat.DEPTH32).build();
            TextureHandle atlasDepth = graph.declareTexture(depthName, depthDesc);
            this.renderAtlas(graph, entries, atlasColor, atlasDesc, atlasDepth);
        }
    }

    private void renderAtlas(RenderGraphView graph, List<CachedElementEntry> entries, TextureHandle atlas, RhiTextureDesc atlasDesc, TextureHandle depth) {
        try (RasterRenderPassBuilder pass = graph.addPass("CacheHUD/Atlas-" + System.identityHashCode(atlas));){
            // The colour attachment gets no clear value while depth gets OptionalFloat.one();
            // clearing of individual regions happens in renderEntry under a scissor.
            pass.setColorAttachment(0, atlas, OptionalVector4.empty());
            pass.setDepthAttachment(depth, OptionalFloat.one());
            int atlasWidth = atlasDesc.getWidth();
            int atlasHeight = atlasDesc.getHeight();
            // Top is 0 and bottom is atlasHeight, so y grows downward in pixels, matching the
            // top-left origin of atlas regions; near and far span 1000 to 21000.
            Matrix4f proj = new Matrix4f().ortho(0.0f, (float)atlasWidth, (float)atlasHeight, 0.0f, 1000.0f, 21000.0f);
            // Moving the scene 11000 units along -z puts z = 0 at depth 11000, midway between near
            // and far, so geometry from z = -10000 to z = 10000 stays inside the clip range.
            Matrix4f view = new Matrix4f().translate(0.0f, 0.0f, -11000.0f);
            PlacedViewState vs = graph.getContext().getViewState().withProjection(proj).withView(view);
            pass.setViewState(vs);
            List<CachedElementEntry> list = entries;
            int atlasHeight2 = atlasDesc.getHeight();
            // The lambda captures the entry list and atlas height; renderEntries runs with the
            // stage context, encoder and sink that the pass supplies.
            pass.apply((stageContext, encoder, sink) -> this.renderEntries(list, stageContext, encoder, sink, atlasHeight2));
        }
    }

    private void renderEntries(List<CachedElementEntry> entries, RenderStageContext stageContext, DrawCommandEncoder encoder, SceneSink sink, int atlasHeight) {
        // HUD_CACHE stays the target for all entries; the finally block resets it even if
        // something escapes renderEntry.
        encoder.setRenderTarget(ObjectRef.HUD_CACHE);
        try {
            for (CachedElementEntry cachedEntry : entries) {
                this.renderEntry(cachedEntry, stageContext, encoder, sink, atlasHeight);
            }
        }
        finally {
            encoder.setRenderTarget(null);
        }
    }

    private void renderEntry(CachedElementEntry cachedEntry, RenderStageContext stageContext, DrawCommandEncoder encoder, SceneSink sink, int atlasHeight) {
        HudRenderState renderState = stageContext.getComponent(HudRenderState.class);
        AtlasRegion view = cachedEntry.view;
        // Precondition: the region must end within the atlas height, since past it scissorY below
        // would be negative.
        LOG.checkArgument(view.y + view.height <= atlasHeight, "View exceeds atlas bounds: y={} height={} atlasHeight={}", view.y, view.height, atlasHeight);
        encoder.pushDebugGroup("Element:" + String.valueOf(cachedEntry.key));
        try {
            // Scissor origin is bottom-left, the atlas view origin is top-left
            int scissorY = atlasHeight - view.y - view.height;
            // Example: atlasHeight 1024, view.y 100 and view.height 50 give scissorY 874, the
            // region's lower edge counted from the bottom.
            encoder.setScissor(view.x, scissorY, view.width, view.height);
            // Clears with all four channels zero, issued after setScissor, which bounds it to this
            // region when the clear honours the scissor state.
            encoder.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            this.renderElement(cachedEntry, renderState, sink);
            // A collecting sink buffers what the element draws; that is replayed into the encoder
            // and then emptied, so the next entry starts with nothing queued.
            if (sink instanceof SceneCollector) {
                SceneCollector collector = (SceneCollector)sink;
                collector.collect(encoder);
                collector.clearCollected();
            }
            // Only a completed render publishes the region: frame is what
            // CacheRenderController.getAtlasView returns, and scheduleNext starts the refresh
            // interval from the current time.
            cachedEntry.rendered = true;
            cachedEntry.entry.frame = cachedEntry.view;
            cachedEntry.entry.scheduleNext(Platform2.millis());
        }
        catch (Exception e) {
            LOGGER.error("Failed to render cache for {}: {}", cachedEntry.key, e.getMessage(), e);
            // On failure, frame keeps its previous value and no next refresh is scheduled.
            cachedEntry.rendered = false;
        }
        finally {
            // The scissor and the debug group are undone on every path, and the pop uses the same
            // label as the push.
            encoder.disableScissor();
            encoder.popDebugGroup("Element:" + String.valueOf(cachedEntry.key));
        }
    }

    private void renderElement(CachedElementEntry cachedEntry, HudRenderState renderState, SceneSink sink) {
        HudElement hudElement = cachedEntry.entry.element;
        float scale = (float)hudElement.getScale();
        double guiScale = WindowHelper.getGuiScale();
        // The element is marked hidden only while it is drawn into the cache, and the outer
        // finally restores it even if layout throws.
        hudElement.setHidden(true);
        TransformStack transformStack = renderState.getRenderSource();
        transformStack.begin();
        try {
            transformStack.setIdentity();
            transformStack.setDepth(TimeConstants.longDelayAlt);
            // Drawing starts 32 units right of and below the region's top-left corner.
            transformStack.translate6(cachedEntry.view.x + 32, cachedEntry.view.y + 32);
            // This is the same factor CacheRenderController uses to size the region; for example,
            // scale 1.5 at GUI scale 2 draws at 3.0.
            float finalScale = (float)((double)scale * guiScale);
            transformStack.scale5(finalScale, finalScale);
            // The cast requires the render source to be a GuiGraphicsMatrixStack; if it isn't, the
            // ClassCastException is caught and logged by renderEntry.
            ErrorGuard.pushPoseStack(new GuiPoseStack((GuiGraphicsMatrixStack)transformStack));
            try {
                hudElement.layout(OverlayType.HUD_OVERLAY, renderState);
            }
            finally {
                ErrorGuard.popPoseStack();
            }
        }
        finally {
            transformStack.end();
            hudElement.setHidden(false);
        }
    }

    /**
     * Input for one pass: the entries to render, keyed by atlas index, as built by
     * CacheRenderController.allocateAtlas.
     */
    public static class Data2 {
        public final Int2ObjectMap<List<CachedElementEntry>> entriesByAtlas;

        public Data2(Int2ObjectMap<List<CachedElementEntry>> entriesByAtlas) {
            this.entriesByAtlas = entriesByAtlas;
        }
    }
}
