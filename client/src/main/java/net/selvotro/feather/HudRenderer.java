/*
 * Draws HUD elements on every overlay frame once register() hooks renderHud into
 * EventManager.HUD_OVERLAY, and can also draw a scaled preview of one module inside a box.
 * renderHud skips the frame under several conditions. Otherwise it applies the layout mode to
 * every provider, renders blur for the active handlers, and then draws each handler from last to
 * first. Each handler is drawn either directly or through its own offscreen cache target,
 * depending on shouldUseCache. The caches are composited as textured quads once all elements are
 * processed, and they are discarded when the element list updates or the window resizes.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Objects;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class HudRenderer {

    /**
     * Extra space added around each cached element. HALF_PADDING is the offset on each side:
     * renderToCache uses it when drawing into the target, and drawCachedModules subtracts it when
     * placing the texture back on screen.
     */
    private static final int PADDING = 24;
    private static final int HALF_PADDING = PADDING / 2;
    /**
     * Set by the constructor. getInstance returns null until an instance is constructed.
     */
    private static HudRenderer instance;

    private final class_310 client;
    private final ModuleRegistry2 moduleRegistry;
    private final HudElementManager elementProvider;
    private final WidgetBlurRenderer layoutManager;
    /**
     * The layout mode of the frame being drawn. renderHud writes it, and renderToCache, which runs
     * inside a callback, reads it back.
     */
    private LayoutMode renderType;
    /**
     * While this is null, renderPreview draws nothing; previewElement is set and cleared together
     * with it in setPreviewTarget.
     */
    private @Nullable RenderModAction previewTarget;
    private Renderable2 previewElement;

    // Render cache
    private final PerformanceModule settings;
    /**
     * Indexed like the active-handler list. It is sized on the first cached frame and set to null
     * by clearCaches, so it only picks up a new handler count after a clear.
     */
    private ModuleCache[] moduleCaches;
    private Pipeline cacheGroup;
    /**
     * True only while one element's cached render is in progress; exposed through isRendering.
     */
    private boolean rendering;

    @Inject
    HudRenderer(class_310 client,
                ModuleRegistry2 moduleRegistry,
                HudElementManager elementProvider,
                PerformanceModule settings,
                WidgetBlurRenderer layoutManager) {
        instance = this;
        this.moduleRegistry = moduleRegistry;
        this.client = client;
        this.elementProvider = elementProvider;
        this.settings = settings;
        this.layoutManager = layoutManager;
        // The pipeline that drawCachedModules uses to draw the cache textures: a position-texture
        // shader with alpha blending enabled.
        RenderPipeline3.Builder pipelineBuilder = new RenderPipeline3.Builder()
                .setShader(CoreShaders.getPositionTexShader())
                .resetDepthState()
                .enableAlphaBlending();
        this.cacheGroup = new Pipeline("cache", pipelineBuilder);

        // Both of these events make the cached images stale, so each one releases every cache
        // target.
        elementProvider.updateEvent.register((HudElementManager.UpdateListener) this::clearCaches);
        ResizeListener.RESIZE_LISTENERS.register((ResizeListener) (width, height) -> this.clearCaches());
    }

    private void renderHud(LayoutMode layoutMode, class_4587 matrices) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // While an InjectedScreen is open, the caches are released as well as the frame being
        // skipped; the remaining guards skip the frame but keep the caches.
        if (isChatOpen()) {
            clearCaches();
            return;
        }
        if (client.field_1690.field_1842) {
            return;
        }
        if (ScreenState.isTransitioning()) {
            return;
        }
        if (FlashbackIntegration.isInReplay()) {
            return;
        }
        if (GameOptionsWrapper.getInstance().isDebugOverlayVisible()) {
            return;
        }

        // Every early return above happens before this push, so the popPose at the end always has
        // a matching push.
        RenderMatrices.pushPose(matrices);

        renderType = layoutMode;
        List<HudModule2<? extends ModuleConfig>> providers = elementProvider.getProviders();
        // Providers and active handlers come from two separate lists; every provider receives the
        // mode, from the last index to the first.
        for (int i = providers.size() - 1; i > -1; i--) {
            providers.get(i).applyMode(layoutMode);
        }
        List<AbstractHudElement> elementHandlers = elementProvider.getActiveHandlers();
        layoutManager.renderBlurredWidgets(elementHandlers);
        boolean shouldUseCache = shouldUseCache();
        long time = 0;
        if (shouldUseCache) {
            time = DesktopHelper.getTimeNanos();
            // The array is sized to the handler count of the first cached frame; handlers past its
            // end take the direct path in the loop below.
            if (moduleCaches == null) {
                moduleCaches = new ModuleCache[elementHandlers.size()];
            }
            RenderSystem.backupProjectionMatrix();
        } else if (moduleCaches != null) {
            this.clearCaches();
        }

        DebugMarkers.pushGroup("Render HUD Elements (HUDModuleRenderer)");
        for (int i = elementHandlers.size() - 1; i > -1; i--) {
            AbstractHudElement hudElement = elementHandlers.get(i);
            DebugMarkers.pushGroup(TextUtil.translate(hudElement.getTitle()));
            int moduleIndex = LayerDepth.forIndex(i);
            // The direct path is used when caching is off, when the element is not focusable, or
            // when index i has no slot in the array. For example, a 3-slot array with i = 3 takes
            // the direct path.
            if (!shouldUseCache || !hudElement.isFocusable() || moduleCaches.length - 1 < i) {
                this.renderModule(hudElement, layoutMode, moduleIndex);
            } else {
                renderCachedModule(hudElement, layoutMode, moduleIndex, i, time);
            }
            DebugMarkers.popGroup();
        }
        DebugMarkers.popGroup();
        // The cached textures are composited only after every element has been processed, in array
        // order.
        if (shouldUseCache) {
            drawCachedModules(matrices);
        }

        RenderMatrices.popPose();
    }

    private void renderModule(@NotNull AbstractHudElement hudElement, LayoutMode layoutMode, int moduleIndex) {
        // onLayout runs before the enabled and renderable checks, so disabled elements still
        // receive the layout mode.
        hudElement.onLayout(layoutMode);
        if (!hudElement.isEnabled()) {
            return;
        }
        if (!hudElement.isRenderable()) {
            return;
        }
        ScaledMatrixHelper bounds = hudElement.getBounds();
        // The element is drawn at its screen position, with its layout scale and the depth derived
        // from its list index; bounds are enabled only around that draw.
        bounds.enable();
        float scale = (float) hudElement.getLayout().getScale();
        hudElement.applyTransform((float) hudElement.getScreenX(), (float) hudElement.getScreenY(), moduleIndex, scale);
        hudElement.renderElement(layoutMode, RenderMatrices.peekPose());
        hudElement.popTransform();
        bounds.disable();
    }

    private void renderCachedModule(@NotNull AbstractHudElement hudElement, LayoutMode layoutMode, int moduleIndex, int i, long time) {
        hudElement.onLayout(layoutMode);
        // An element that is disabled, not renderable, or has zero or negative size loses its
        // slot, and its render target is closed.
        if (!hudElement.isEnabled() || !hudElement.isRenderable() || hudElement.getHeight() <= 0 || hudElement.getWidth() <= 0) {
            this.clearCache(i);
            return;
        }
        rendering = true;
        double guiScale = WindowHelper.getScaleFactor();
        // The cache size is in framebuffer pixels: the element's size times its scale, plus
        // PADDING, times the window scale factor. For example, a size of 100 at scale 1.0 with a
        // scale factor of 2 gives (100 + 24) * 2 = 248.
        int width = (int) (((hudElement.getHeight() * (float) hudElement.getScale() + PADDING) * guiScale));
        int height = (int) ((hudElement.getWidth() * (float) hudElement.getScale() + PADDING) * guiScale);
        ModuleCache moduleCache = moduleCaches[i];
        // There are three cases. An empty slot gets a new cache. A size change resizes the
        // existing one. If the size is unchanged and the update interval is positive, the redraw
        // is skipped until time reaches lastRenderTime, and the previous image is drawn again.
        if (moduleCache == null) {
            moduleCache = new ModuleCache(hudElement, width, height, moduleIndex);
            moduleCaches[i] = moduleCache;
        } else if (moduleCache.width != width || moduleCache.height != height) {
            moduleCache.resize(width, height);
        } else if (hudElement.getUpdateInterval() > 0) {
            if (time < moduleCache.lastRenderTime) {
                rendering = false;
                return;
            }
        }
        hudElement.setPositionLocked(true);
        // The target is cleared to 0 before each redraw, so nothing from the previous image
        // remains.
        moduleCache.framebuffer.clear(0f);
        ModuleCache finalModuleCache = moduleCache;
        // The orthographic projection spans the target's full size divided by the scale factor, so
        // GUI units map onto its pixels.
        MatrixUtils.ProjectionMatrixBridge.runWithOrtho(
                0f,
                (float) (moduleCache.framebuffer.getWidth() / guiScale),
                (float) (moduleCache.framebuffer.getHeight() / guiScale),
                0f,
                1000f,
                21000f,
                null,
                () -> renderToCache(hudElement, finalModuleCache, moduleIndex, time));
        hudElement.setPositionLocked(false);
        rendering = false;
    }

    private void renderToCache(AbstractHudElement hudElement, ModuleCache moduleCache, int moduleIndex, long time) {
        // clearPass runs in finally, so the pass is ended even if the element's render throws.
        RenderPassState.startPass(moduleCache.framebuffer, null);
        try {
            ScaledMatrixHelper bounds = hudElement.getBounds();
            bounds.enable();
            float scale = (float) hudElement.getLayout().getScale();
            // The element is drawn HALF_PADDING in from the target's corner, which leaves padding
            // on every side.
            hudElement.applyTransform(HALF_PADDING, HALF_PADDING, moduleIndex, scale);
            hudElement.renderElement(renderType, RenderMatrices.peekPose());
            hudElement.popTransform();
            bounds.disable();
            // The next redraw is due one interval after this frame's time. For example,
            // getUpdateInterval() = 20 gives 1000000000 / 20 = 50000000 ns, which is 50 ms.
            moduleCache.lastRenderTime = time + (1000000000L / hudElement.getUpdateInterval());
        } finally {
            RenderPassState.clearPass();
        }
    }

    public void renderPreview() {
        if (previewTarget == null) {
            return;
        }
        Renderable2 element = previewElement;
        RenderModAction.Box boxFilter = previewTarget.getBox();
        float guiScale = WindowHelper.getGuiScale();
        double scale = WindowHelper.getScaleFactor();
        double modScale = 1;

        // Reserves a margin of boxWidth on each side of the element when fitting it into the box.
        int boxWidth = 8;
        int outerWidth = boxFilter.getCorner2().getX() - boxFilter.getCorner1().getX();
        int outerHeight = boxFilter.getCorner2().getY() - boxFilter.getCorner1().getY();
        double elemWidth = element.getWidth2() + boxWidth * 2;
        // The box size is divided by the scale factor so it can be compared with the element's
        // size.
        double width = outerWidth / scale;
        // modScale only ever shrinks the element, and the smaller of the width and height ratios
        // wins. For example, an element width of 184 plus 16 gives 200; in a box 100 units wide,
        // modScale becomes 0.5.
        if (elemWidth > width) {
            modScale = 1d / elemWidth * width;
        }
        double elemHeight = element.getHeight2() + boxWidth * 2;
        double height = outerHeight / scale;
        if (elemHeight > height && 1d / elemHeight * height < modScale) {
            modScale = 1d / elemHeight * height;
        }
        int realWidth = (int) (element.getWidth2() * modScale);
        int realHeight = (int) (element.getHeight2() * modScale);
        // Centres the scaled element on the box's centre after dividing by the scale factor and
        // the GUI scale; the int division outerWidth / 2 rounds toward zero.
        int x = (int) ((boxFilter.getCorner1().getX() + outerWidth / 2) / scale / guiScale - realWidth / 2);
        int y = (int) ((boxFilter.getCorner1().getY() + outerHeight / 2) / scale / guiScale - realHeight / 2);
        previewElement.applyTransform(x, y, 1500, (float) modScale);
        DebugMarkers.pushGroup("Preview");
        element.render(RenderMatrices.peekPose());
        DebugMarkers.popGroup();
        previewElement.popTransform();
    }

    public void register() {
        // renderHud runs only through this registration; until register is called, no HUD is
        // drawn.
        EventManager.HUD_OVERLAY.register((EventManager) matrices -> this.renderHud(LayoutMode.HUD_OVERLAY, matrices));
    }

    private boolean isChatOpen() {
        return client.field_1755 instanceof InjectedScreen;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setPreviewTarget(@Nullable RenderModAction options) {
        this.previewTarget = options;
        if (options != null) {
            // The module found for the target's mod is cast to Renderable2, so a module of any
            // other type makes this throw ClassCastException.
            this.previewElement = (Renderable2) moduleRegistry.get(previewTarget.getMod());
            if (this.previewElement instanceof HudModule2) {
                HudModule2 module = (HudModule2) this.previewElement;
                // The first time a module is previewed, onClose runs and then
                // setRenderInitialized(true) marks it; onReload runs on every call.
                if (!module.isRenderInitialized()) {
                    module.onClose();
                    module.setRenderInitialized(true);
                }
                module.onReload();
            }
        } else {
            this.previewElement = null;
        }
    }

    public LayoutMode getRenderType() {
        return renderType;
    }

    public void setRenderType(LayoutMode options) {
        this.renderType = options;
    }

    private void drawCachedModules(class_4587 matrices) {
        double guiScale = WindowHelper.getScaleFactor();
        CubeRenderer bufferSource = CubeRenderer.getInstance();
        // Each non-null cache becomes one quad placed at its element's screen position minus
        // HALF_PADDING, at its module depth, and sized to the target's full size in GUI units.
        for (ModuleCache moduleCache : moduleCaches) {
            if (moduleCache == null) {
                continue;
            }
            // The texture is set on the shared pipeline state, which is why the batch is ended
            // after each quad before the next cache's texture replaces it.
            cacheGroup.getState().setTexture(moduleCache.framebuffer.getColorTextureId());
            float width = (float) (moduleCache.framebuffer.getWidth() / guiScale);
            float height = (float) (moduleCache.framebuffer.getHeight() / guiScale);
            RenderMatrices.pushPose(matrices);
            RenderMatrices.pushStack();
            RenderMatrices.translateDouble(moduleCache.module.getScreenX() - HALF_PADDING, moduleCache.module.getScreenY() - HALF_PADDING, moduleCache.moduleIndex);
            class_287 bufferBuilder = bufferSource.getBuffer(cacheGroup);
            // The quad maps texture v = 0 to its bottom edge and v = 1 to its top edge.
            DrawHelper.getBuffer().transformedPosition(0, height, -90).texture(0, 0).finish(bufferBuilder);
            DrawHelper.getBuffer().transformedPosition(width, height, -90).texture(1, 0).finish(bufferBuilder);
            DrawHelper.getBuffer().transformedPosition(width, 0, -90).texture(1, 1).finish(bufferBuilder);
            DrawHelper.getBuffer().transformedPosition(0, 0, -90).texture(0, 1).finish(bufferBuilder);
            bufferSource.endBatch();
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }
    }

    // The HUD cache is currently always off.
    private boolean shouldUseCache() {
        // requireNonNull still throws if settings.getConfig() returns null, even though the result
        // does not depend on it.
        Objects.requireNonNull(settings.getConfig());
        return false;
    }

    public void clearCaches() {
        // Closes every target and drops the array, so the next cached frame sizes a new array to
        // the current handler count.
        if (moduleCaches != null) {
            for (ModuleCache moduleCache : moduleCaches) {
                if (moduleCache != null) {
                    moduleCache.close();
                }
            }
            moduleCaches = null;
        }
    }

    private void clearCache(int moduleIndex) {
        // Does nothing when there is no array or the slot is already empty.
        if (moduleCaches != null && moduleCaches[moduleIndex] != null) {
            moduleCaches[moduleIndex].close();
            moduleCaches[moduleIndex] = null;
        }
    }

    /**
     * Holds one element's offscreen target, along with the size requested for it and the time its
     * next redraw is due.
     */
    static class ModuleCache {
        final GlRenderTarget framebuffer;
        long lastRenderTime = 0;
        final AbstractHudElement module;
        final int moduleIndex;
        int width;
        int height;

        @SuppressWarnings("resource")
        ModuleCache(AbstractHudElement module, int width, int height, int moduleIndex) {
            // The target is allocated at MathUtils.nextPowerOfTwo of each dimension, while width
            // and height keep the unrounded values that renderCachedModule compares against.
            this.framebuffer = new GlRenderTarget("feather_hud_cache " + module.getTitle(), MathUtils.nextPowerOfTwo(width), MathUtils.nextPowerOfTwo(height), true);
            this.module = module;
            this.moduleIndex = moduleIndex;
            this.width = width;
            this.height = height;
        }

        void resize(int width, int height) {
            int newWidth = MathUtils.nextPowerOfTwo(width);
            int newHeight = MathUtils.nextPowerOfTwo(height);
            // The target is reallocated only when a rounded dimension changes; width and height
            // are updated either way.
            if (this.framebuffer.getWidth() != newWidth || this.framebuffer.getHeight() != newHeight) {
                this.framebuffer.resize(newWidth, newHeight);
            }
            this.width = width;
            this.height = height;
        }

        void close() {
            this.framebuffer.close();
        }
    }

    public static HudRenderer getInstance() {
        return instance;
    }

}
