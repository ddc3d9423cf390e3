/*
 * Draws the enabled HUD elements each frame and the mod preview shown in the web UI screen. The
 * constructor registers renderHudOverlay on the GUI start event and renderGuiOverlay on the GUI
 * end event. The HUD pass first checks canRender, then collects the enabled elements. It hands
 * each element to the layer cache or draws it, and submits through a collector that queues into
 * sceneStorage under a render phase. On the retained path, each element's recorded geometry is
 * resubmitted while its pose and scene subtree are unchanged, and repainted otherwise. Per-element
 * caches and stats are keyed by identity and are pruned when the element stack's change count
 * moves.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
public class SceneHudRenderer implements Marker4 {
    /**
     * Read once when the class loads; while false, no counting collectors are built and the stats
     * map is never filled.
     */
    private static final boolean PROFILING_ENABLED = DebugConfig.getBoolean("WISH_RENDER_GRAPH_STATS");

    /**
     * Added on every side of the preview when fitting it into the box, but not when centering it.
     */
    private static final int PREVIEW_PADDING = 8;
    /**
     * Z layer set by renderPreview so the preview sits on that layer of the GUI matrix stack.
     */
    public static final int PREVIEW_Z_LAYER = 1500;

    // dependencies
    private final ModuleRegistry2 moduleRegistry;
    private final class_310 minecraft;
    private final EnabledHudModuleStack hudStack;
    private final FrameExecutor frameExecutor;

    // fields
    private OverlayType currentLayer;
    /**
     * Null when no preview is requested; renderPreview then draws nothing.
     */
    @Nullable
    private RenderModPreview renderMod;
    /**
     * Resolved once in setRenderMod, not on every frame.
     */
    private PreviewableModule previewModule;
    private final Provider<CacheFeature> cacheFeature;
    private final Provider<LayerCache> layerCache;
    /**
     * One list instance reused every frame; collectEnabledElements fills it before renderElements
     * reads it.
     */
    private final List<AbstractLayoutElement> elements = new ArrayList<AbstractLayoutElement>();
    /**
     * Target of every submission made through the collector that wrapCollector installs for the
     * HUD pass.
     */
    final PhaseSceneQueue sceneStorage;
    private final HudSceneController hudScene;
    /**
     * Its count is part of each ElementCache's recorded state, so a change in it makes every
     * retained element repaint.
     */
    private final FontGenerationTracker fontGeneration;

    /**
     * Retained-scene state per element, evicted when the element leaves the
     * enabled-element stack.
     */
    private final Map<AbstractLayoutElement, ElementCache> elementCaches = new IdentityHashMap<AbstractLayoutElement, ElementCache>();

    /**
     * Render statistics per element. Only filled while render-graph stats
     * are enabled; the map is empty otherwise.
     */
    private final Map<AbstractLayoutElement, RenderStats> elementStats =
            new IdentityHashMap<AbstractLayoutElement, RenderStats>();

    // set per frame in renderLayer, selects the retained path
    private boolean retained;
    /**
     * Last-seen change stamp of the enabled-element stack.
     */
    private long stackVersion = -1L;

    // per-frame retained-path tallies (written into the copycat stats)
    private int rerenderCount;
    /**
     * Counts elements whose geometry was resubmitted without painting, against rerenderCount for
     * repaints.
     */
    private int reusedCount;

    @Inject
    SceneHudRenderer(final class_310 minecraft, final ModuleRegistry2 moduleHolder,
                     final EnabledHudModuleStack hudStack, final FrameExecutor frameExecutor,
                     final RenderPipelineFactory renderService, final LayoutManager shaderService,
                     final Provider<CoreModule> coreFeature, final Provider<CacheFeature> cacheFeature,
                     final Provider<LayerCache> layerCache,
                     final PhaseSceneQueue sceneStorage,
                     final HudSceneController hudScene, final FontGenerationTracker fontGeneration) {
        this.moduleRegistry = moduleHolder;
        this.minecraft = minecraft;
        this.hudStack = hudStack;
        this.frameExecutor = frameExecutor;
        this.sceneStorage = sceneStorage;
        this.hudScene = hudScene;
        this.fontGeneration = fontGeneration;
        // The handlers are registered as soon as the singleton is built, so they run from the next
        // GUI start and end events on.
        Events3.guiStart.register(this::renderHudOverlay);
        Events3.guiEnd.register(this::renderGuiOverlay);
        this.cacheFeature = cacheFeature;
        this.layerCache = layerCache;
    }

    @ProfileMethod
    private void renderHudOverlay(final ComponentHolder2 data) {
        final GuiContext guiContainer = data.get(GuiContext.class);
        // Without a GuiContext there is nothing to draw into, so the pass is skipped before the
        // context is replaced.
        if (guiContainer == null) {
            return;
        }
        // For this scope the GuiContext is swapped for one whose collector routes into
        // sceneStorage. The scope is closed even if rendering throws.
        try(final ComponentHolder2.ComponentScope<?> s = data.replace(GuiContext.class, this::wrapCollector)) {
            // renderLayer reads GuiContext from data again, so it sees the wrapped context, not
            // guiContainer.
            this.renderLayer(OverlayType.HUD_OVERLAY, data);
        }
    }

    @ProfileMethod
    private void renderGuiOverlay(final ComponentHolder2 data) {
        final GuiContext guiContainer = data.get(GuiContext.class);
        if (guiContainer == null) {
            return;
        }

        // passthroughContext returns its argument, so the preview submits through the original
        // collector while still using the same scoped replace.
        try(final ComponentHolder2.ComponentScope<?> s = data.replace(GuiContext.class, this::passthroughContext)) {
            this.renderPreview(data);
        }
    }

    /**
     * Each check returns false on its own, so the first failing condition skips the HUD pass.
     */
    public boolean canRender() {
        // Check basic requirements
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) return false;
        // An open HudEditorScreen suppresses the normal HUD pass.
        if (inSpecialScreen()) return false;
        if (GameOptionsWrapper.getInstance().isHudHidden()) return false;
        if (ScreenState.isTransitioning()) return false;
        if (FlashbackIntegration.isInReplay()) return false;
        if (frameExecutor.isSuspended()) return false;
        if (GameOptionsWrapper.getInstance().canShowEmotes()) return false;
        return true;
    }

    public RenderPhase getPhase() {
        // GUI_END only when no screen is open and GuiVisibility reports not visible; every other
        // case is GUI_START.
        if (MinecraftHelper.getCurrentScreen() == null && !GuiVisibility.isVisible()) {
            return RenderPhase.GUI_END;
        }
        return RenderPhase.GUI_START;
    }

    @ProfileMethod
    private void renderLayer(final OverlayType renderLayer, final ComponentHolder2 data) {
        if (!this.canRender()) {
            return;
        }
        // Read by getRenderLayer and overwritten by setRenderLayer.
        this.currentLayer = renderLayer;

        // Tell every module which layer is being rendered before any element is drawn.
        for (HudModule2<?> module : this.hudStack.getModules()) {
            // Every module in the stack is told the layer, including modules whose elements are
            // later skipped as invisible.
            module.renderLayer(renderLayer);
        }

        // Switching the retained path off drops the retained scene and the element caches.
        final boolean retained = FeatureToggles.isEnabled();
        // Turning the path on only sets the flag; caches then fill up lazily as elements render.
        if (retained != this.retained) {
            this.retained = retained;
            if (!retained) {
                this.hudScene.detachAll();
                this.elementCaches.clear();
            }
        }

        final GuiContext drawContext = data.get(GuiContext.class);
        if (drawContext == null) {
            return;
        }

        // single enabled-elements view for classification and rendering
        final List<AbstractLayoutElement> elements = this.elements;
        // This list drives both which elements draw and their z order, since the z index comes
        // from list position.
        this.hudStack.collectEnabledElements(elements);

        // reset the retained-path tallies and publish them once
        // the frame's replays and draws are in
        if (retained) {
            // Zeroed only on the retained path, so with it off FeatureToggles keeps the last
            // published counts.
            this.rerenderCount = 0;
            this.reusedCount = 0;
        }
        try {
            if (retained) {
                // The scene is cleared before any element draws, and flushed and the counts
                // published in finally, even if an element throws.
                this.hudScene.clearScene();
            }
            this.renderElements(drawContext, elements, renderLayer);
        } finally {
            if (retained) {
                this.hudScene.flush();
                FeatureToggles.setCounts(this.rerenderCount, this.reusedCount);
            }
        }

        // Only prune when the stack's change stamp moved.
        final long stackVersion = this.hudStack.getChangeCount();
        // Prunes against all elements in the stack, not just the enabled ones, so a disabled
        // element keeps its cache and stats.
        if (stackVersion != this.stackVersion) {
            this.stackVersion = stackVersion;
            this.pruneStaleCaches(this.hudStack.getAllElements());
        }
    }

    private void renderElements(final GuiContext drawContext, final List<AbstractLayoutElement> elements,
                                final OverlayType renderLayer) {
        // Fetched from the provider each frame; all layer-cache work below is skipped when
        // LayerCache.isEnabled is false.
        final LayerCache cache = this.layerCache.get();
        final boolean layered = LayerCache.isEnabled();
        if (layered) {
            // Emptied each frame so only this frame's elements are drawn or replayed by
            // drawElements.
            cache.clearElements();
        }
        for (int ind = 0, size = elements.size(); ind < size; ind++) {
            final AbstractLayoutElement element = elements.get(ind);
            // The z index comes from the element's position in the enabled list, not from the
            // element itself.
            final int zIndex = HudEditor.zIndexOf(ind);

            // Elements taken by the layer cache are drawn together after this loop.
            if (layered && cache.addElement(element, zIndex)) {
                // An element the cache accepts is not drawn here; drawElements draws it after the
                // loop, or the fallback loop does if that fails.
                continue;
            }

            // Probed elements draw now through a collector from the layer cache, then the cache
            // records their animation state.
            if (layered && element.requiresProbe()) {
                final GuiContext probed = new GuiContext(drawContext.getVanillaContext(),
                        drawContext.getMatrixStack(), cache.wrapCollector(drawContext.getSceneCollector()));
                renderElement(probed, element, renderLayer, zIndex);
                cache.updateAnimationState(element);
            } else if (!layered) {
                // The two remaining branches draw the element the same way, with the frame's
                // context and collector.
                renderElement(drawContext, element, renderLayer, zIndex);
            } else {
                renderElement(drawContext, element, renderLayer, zIndex);
            }
        }
        // drawElements runs only when layering is on; on false, each element the cache holds draws
        // again through renderElement.
        if (layered && !cache.drawElements(getPhase(), drawContext)) {
            // on failure of invoking cached layer, fall back and invoke each element manually
            final List<AbstractLayoutElement> fallback = cache.getElements();
            for (int ind = 0, size = fallback.size(); ind < size; ind++) {
                // The z index recorded by the cache at addElement time is used, not the fallback
                // list position.
                renderElement(drawContext, fallback.get(ind), renderLayer, cache.getZIndex(ind));
            }
        }
    }

    private void pruneStaleCaches(final Iterable<AbstractLayoutElement> liveElements) {
        // Identity set to match the IdentityHashMap keys, so equal but distinct elements are not
        // merged.
        final Set<AbstractLayoutElement> live =
                Collections.newSetFromMap(new IdentityHashMap<AbstractLayoutElement, Boolean>());
        for (final AbstractLayoutElement element : liveElements) {
            live.add(element);
        }
        // Removing through keySet drops the map entries; stale elements also get their scene
        // subtree detached.
        this.elementCaches.keySet().removeIf(element -> {
            if (live.contains(element)) return false;
            // Element left the layout: unhook its scene subtree.
            final SceneNode subtree = element.getTooltip();
            if (subtree != null) this.hudScene.detach(subtree);
            return true;
        });
        // Stats are trimmed to the same live set, but no scene cleanup is needed for them.
        this.elementStats.keySet().retainAll(live);
    }

    public void renderElement(final GuiContext drawContext, final AbstractLayoutElement element,
                              final OverlayType renderLayer, int index) {
        // Invisible elements push no matrix and open no profiler section.
        if (!element.isVisible()) {
            return;
        }
        final float scale = (float) element.getConfig().getScale();
        final float x = (float) element.getX();
        final float y = (float) element.getY();

        // The push, z layer, translate and scale order means the element draws in local
        // coordinates scaled about its own top-left corner.
        ZLayerMatrixStack guiStack = drawContext.getMatrixStack();
        guiStack.pushMatrix();
        guiStack.setZLayer(index);
        guiStack.translate(x, y);
        guiStack.scale(scale, scale);

        // Time the element under its owning module's class, or its own class if it has none.
        final ProgressListener profiler = ProfilerState.getFeatherDynamic();
        final HudModule2<?> module = element.getParent();
        // Profiler title: the owning module's simple class name, or the element's own simple class
        // name.
        profiler.setTitle((module != null ? module : element).getClass().getSimpleName());

        try {
            // getTooltip is the element's retained scene subtree; it is ignored entirely when the
            // retained path is off.
            SceneNode subtree = this.retained ? element.getTooltip() : null;
            if (subtree != null && !element.isCacheable()) {
                // element no longer cacheable: drop its retained subtree
                this.hudScene.detach(subtree);
                subtree = null;
            }
            // A newly attached subtree still draws directly on this frame; the cached path starts
            // on the next frame, once isAttached is true.
            if (subtree == null || !this.hudScene.isAttached(subtree)) {
                if (subtree != null) {
                    // first frame with this subtree: attach it and start caching
                    this.hudScene.attach(subtree);
                    // Creates the cache entry only if missing, so an existing entry and its
                    // geometry survive a re-attach.
                    this.elementCaches.computeIfAbsent(element, e -> new ElementCache());
                }
                renderElementDirect(drawContext, element, renderLayer);
            } else {
                // The local x, y and scale are passed on so the cache can detect pose changes.
                renderCachedElement(drawContext, element, subtree, x, y, scale, index);
            }
        } finally {
            // The profiler section is closed and the matrix popped even when rendering throws.
            profiler.finish();
            guiStack.popMatrix();
        }
    }

    private void renderElementDirect(final GuiContext drawContext, final AbstractLayoutElement element,
                                     final OverlayType renderLayer) {
        if (!PROFILING_ENABLED) {
            element.render(renderLayer, drawContext);
            return;
        }
        // false marks the stats entry as drawn on the direct path.
        final RenderStats stats = this.getStats(element, false);
        final CountingCollector counter = new CountingCollector(drawContext.getSceneCollector());
        element.render(renderLayer, counter.wrap(drawContext));
        stats.rendered++;
        // submitted is overwritten each time, so it holds the count of the latest render only.
        stats.submitted = counter.submissionCount;
    }

    private void renderCachedElement(final GuiContext drawContext, final AbstractLayoutElement element,
                                     final SceneNode subtree, final float x, final float y, final float scale,
                                     final int zIndex) {
        // Get-or-create, because the entry may have been dropped by pruning or by turning the
        // retained path off.
        ElementCache cache = this.elementCaches.get(element);
        if (cache == null) {
            cache = new ElementCache();
            this.elementCaches.put(element, cache);
        }
        if (subtree instanceof WidgetAdapter && ((WidgetAdapter) subtree).usesChroma()) {
            ChromaMode.countEvaluation();
        }

        // Counters are read before and after rendering; a difference means item work happened
        // during this element.
        final long animatedItems = ItemBatchRenderer.getReadyCount();
        final long pendingItems = ItemBatchRenderer.getMissCount();

        this.renderWithCache(drawContext, element, subtree, cache, x, y, scale, zIndex);

        // animated is true if the ready count moved. The pending streak rises while the miss count
        // keeps moving and resets to 0; e.g. three moving renders give 3, and a quiet fourth gives
        // 0.
        cache.animated = ItemBatchRenderer.getReadyCount() != animatedItems;
        // Counts consecutive renders in which the item miss count moved.
        cache.pendingStreak = ItemBatchRenderer.getMissCount() != pendingItems
                ? cache.pendingStreak + 1 : 0;
    }

    /**
     * Render cost for an element: its own cost plus, on the retained path,
     * its repaint count (one more if the subtree is dirty). Returns -1 while
     * the element is animating or in the 8 renders after an item miss.
     */
    public long getRetainedCost(final AbstractLayoutElement element) {
        // Any failed precondition below returns just this own cost.
        final long own = element.getOwnCost();

        final SceneNode subtree = element.getTooltip();
        final ElementCache cache = this.elementCaches.get(element);
        if (!this.retained || !LayerCache.isEnabled() || subtree == null || cache == null
                || cache.geometry == null || !element.isCacheable() || !this.hudScene.isAttached(subtree)) {
            return own;
        }
        // A streak of 1 to 8 returns -1; from 9 on, the cost is computed again.
        if (cache.animated || cache.pendingStreak > 0 && cache.pendingStreak <= 8) {
            return -1L;
        }

        // With own 5, three repaints and a dirty subtree, the result is 5 + 3 + 1 = 9; with own
        // -1, it is 4.
        final long retained = cache.retainedFrames + (subtree.isDirty() ? 1 : 0);
        return own == -1L ? retained : own + retained;
    }

    private void renderWithCache(final GuiContext drawContext, final AbstractLayoutElement element,
                                 final SceneNode subtree, final ElementCache cache, float x, float y,
                                 float scale, int zIndex) {
        // Font scale and generation, GUI scale and phase are compared together with the pose, so a
        // change in any of them forces a repaint.
        final boolean poseChanged = cache.updateState(x, y, scale, zIndex, element.getWidth(), element.getHeight(),
                WindowInfo.getGuiScale(), this.getPhase(), Fonts.getScale(),
                this.fontGeneration.getCount());
        // A non-null stats value marks the entry as retained-path.
        final RenderStats stats = PROFILING_ENABLED ? this.getStats(element, true) : null;

        final List<IGeometryData> geometry = cache.geometry;
        // Reuse needs all three: unchanged state, geometry from an earlier paint, and a clean
        // subtree.
        if (!poseChanged && geometry != null && !subtree.isDirty()) {
            this.reusedCount++;
            if (stats == null) {
                // The cached list is resubmitted through the frame's collector without painting
                // the element.
                this.hudScene.collectInto(geometry, drawContext.getSceneCollector());
            } else {
                final CountingCollector counter = new CountingCollector(drawContext.getSceneCollector());
                this.hudScene.collectInto(geometry, counter);
                stats.reused++;
                stats.submitted = counter.submissionCount;
            }
            return;
        }

        // Each repaint bumps the frame tally and the element's lifetime repaint count used by
        // getRetainedCost.
        this.rerenderCount++;
        cache.retainedFrames += 1;
        if (stats == null) {
            // poseChanged goes to collectGeometry, and the returned list replaces the previous
            // recording.
            cache.geometry = this.hudScene.collectGeometry(drawContext, subtree, poseChanged);
        } else {
            final CountingCollector counter = new CountingCollector(drawContext.getSceneCollector());
            cache.geometry = this.hudScene.collectGeometry(counter.wrap(drawContext), subtree, poseChanged);
            stats.rendered++;
            stats.submitted = counter.submissionCount;
        }
    }

    /**
     * Returns the stats entry for an element, creating it if needed, and
     * records whether the element was rendered on the retained path.
     */
    private RenderStats getStats(final AbstractLayoutElement element, final boolean migrated) {
        // Get-or-create; entries remain until pruneStaleCaches drops the element.
        RenderStats stats = this.elementStats.get(element);
        if (stats == null) {
            stats = new RenderStats();
            this.elementStats.put(element, stats);
        }
        // Overwritten on every call, so the flag shows the path of the latest render.
        stats.migrated = migrated;
        return stats;
    }

    /**
     * Per-element render statistics.
     */
    public static final class RenderStats {
        /**
         * Package-private so the renderer increments them directly; the getters are the public
         * view.
         */
        int rendered;
        int reused;
        int submitted;
        boolean migrated;

        public int getRendered() {
            return rendered;
        }

        public int getReused() {
            return reused;
        }

        public int getSubmitted() {
            return submitted;
        }

        public boolean isMigrated() {
            return migrated;
        }
    }

    /**
     * A read-only live view: later renders and pruning show through it.
     */
    public Map<AbstractLayoutElement, RenderStats> getStatsMap() {
        return Collections.unmodifiableMap(this.elementStats);
    }

    @ProfileMethod
    public void renderPreview(final ComponentHolder2 data) {
        // Drawing needs all of these: a requested preview, an open WebUiScreen, a resolved module
        // and a GuiContext.
        if (this.renderMod == null) {
            return;
        }

        if (MinecraftHelper.getCurrentScreen() == null) {
            return;
        }

        if (!(MinecraftHelper.getCurrentScreen() instanceof WebUiScreen)) {
            return;
        }

        PreviewableModule module = this.previewModule;
        if (module == null) {
            return;
        }

        // Box corners are divided by GUI scale and UI scale below; e.g. x 300 at GUI scale 2 and
        // UI scale 1.5 becomes 100.
        final RenderModPreview.Box box = this.renderMod.getBox();

        float uiScale = WindowInfo.getUiScale();
        double scale = WindowInfo.getGuiScale();

        int boxWidth = box.getPos2().getX() - box.getPos1().getX();
        int boxHeight = box.getPos2().getY() - box.getPos1().getY();

        final GuiContext guiContext = data.get(GuiContext.class);
        if (guiContext == null) {
            return;
        }

        final ZLayerMatrixStack guiStack = guiContext.getMatrixStack();
        // Pushed before the try, so the finally pops exactly this push even if drawPreview throws.
        guiStack.pushMatrix();

        try {
            guiStack.setZLayer(PREVIEW_Z_LAYER);
            guiStack.translate(
                    (float) (box.getPos1().getX() / scale / uiScale),
                    (float) (box.getPos1().getY() / scale / uiScale)
            );

            drawPreview(guiContext, module, (float) (boxWidth / scale / uiScale), (float) (boxHeight / scale / uiScale));
        } finally {
            guiStack.popMatrix();
        }
    }

    private GuiContext wrapCollector(final GuiContext prevData) {
        // The phase is read once per scope, so all submissions in this HUD pass queue under the
        // same phase.
        final RenderPhase targetPhase = this.getPhase();
        return new GuiContext(prevData.getVanillaContext(), prevData.getMatrixStack(), new ISceneCollector() {
            @Override
            public void submit(ISceneData data) {
                sceneStorage.submitScene(targetPhase, data);
            }

            @Override
            public void submitGeometry(IGeometryData data) {
                sceneStorage.submitGeometry(targetPhase, data);
            }
        });
    }

    private GuiContext passthroughContext(final GuiContext prevData) {
        // Returns its argument unchanged, so submissions go to the original collector.
        return prevData;
    }

    private boolean inSpecialScreen() {
        // Only HudEditorScreen counts; canRender refuses to draw the HUD while it is open.
        return MinecraftHelper.getCurrentScreen() instanceof HudEditorScreen;
    }

    public void setRenderMod(final @Nullable RenderModPreview renderMod) {
        this.renderMod = renderMod;
        if (renderMod != null) {
            // The lookup runs once per new preview and may close and reload the module as a side
            // effect.
            this.previewModule = this.findModule(this.renderMod.getModule());
        } else {
            this.previewModule = null;
        }
    }

    @Nullable
    public PreviewableModule findModule(final ModuleType type) {
        // Returns null for any module that is not previewable, which leaves renderPreview with
        // nothing to draw.
        ModBase<?> module = this.moduleRegistry.get(type);
        if (!(module instanceof PreviewableModule)) {
            return null;
        }
        if (module instanceof HudModule2<?>) {
            HudModule2<?> hudModule = (HudModule2<?>) module;
            // The first lookup of an uninitialized HUD module runs onClose and marks it
            // initialized; every lookup runs onReload.
            if (!hudModule.isRenderInitialized()) {
                hudModule.onClose();
                hudModule.setRenderInitialized(true);
            }
            hudModule.onReload();
        }
        return (PreviewableModule) module;
    }

    public static void drawPreview(final GuiContext guiContext, final PreviewableModule module, final float boxWidth, final float boxHeight) {
        // A box with zero or negative width or height draws nothing.
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }

        HudModule2<?> hud = module instanceof HudModule2<?> ? (HudModule2<?>) module : null;

        if (hud != null) {
            hud.renderLayer(OverlayType.MOD_LAYOUT);
        }

        int padding = PREVIEW_PADDING;
        int previewWidth = module.width();
        int previewHeight = module.height();

        // Each axis shrinks only if the padded preview overflows; e.g. width 100 in an 80-wide box
        // gives 80/116 ≈ 0.69, and factors are capped at 1, so the preview is never enlarged.
        double adjustedWidthScale = (previewWidth + padding * 2D) > boxWidth
                ? boxWidth / (previewWidth + padding * 2D)
                : 1D;
        double adjustedHeightScale = (previewHeight + padding * 2D) > boxHeight
                ? boxHeight / (previewHeight + padding * 2D)
                : 1D;

        double adjustedScale = Math.min(adjustedWidthScale, adjustedHeightScale);
        // The unpadded size centers the preview; e.g. 100x50 at 0.69 in an 80x80 box starts at
        // about (5.5, 22.8).
        float x = (float) ((boxWidth - previewWidth * adjustedScale) / 2);
        float y = (float) ((boxHeight - previewHeight * adjustedScale) / 2);

        ZLayerMatrixStack guiStack = guiContext.getMatrixStack();
        guiStack.pushMatrix();
        try {
            guiStack.translate(x, y);
            guiStack.scale((float) adjustedScale, (float) adjustedScale);

            // HUD modules draw their own elements; other previewables draw through applyState.
            if (hud != null) {
                hud.renderElements(guiContext);
            } else {
                module.applyState(guiContext);
            }
        } finally {
            guiStack.popMatrix();
        }

    }

    public OverlayType getRenderLayer() {
        // Set by each renderLayer call and by setRenderLayer, whichever ran last.
        return this.currentLayer;
    }

    public void setRenderLayer(final OverlayType renderLayer) {
        this.currentLayer = renderLayer;
    }

    /**
     * Per-element recorded state and geometry for the retained path; updateState decides whether
     * the geometry can be reused.
     */
    static final class ElementCache {
        /**
         * NaN and -1 starting values make the first updateState report a change for any real x.
         */
        private float lastX = Float.NaN;
        private float lastY = Float.NaN;
        private float scale = Float.NaN;
        private int lastZIndex;
        private int lastWidth;
        private int lastHeight;
        private double lastGuiScale = Double.NaN;
        @Nullable private RenderPhase lastPhase;
        private float lastCornerRadius = Float.NaN;
        private int lastFontGeneration = -1;
        /**
         * Geometry recorded by the last actual paint of this element. Reuse
         * frames resubmit it verbatim; null until the first render.
         */
        @Nullable List<IGeometryData> geometry;
        /**
         * Number of times this element has been repainted on the retained path.
         */
        long retainedFrames;
        /**
         * Whether the item ready count changed during the previous render.
         */
        boolean animated;
        /**
         * Consecutive renders in which the item miss count changed; 0 after
         * a render without a miss.
         */
        int pendingStreak;

        /**
         * Stores the state the geometry is recorded under.
         *
         * @param guiScale the UI scale the geometry is recorded under.
         * @param phase the render phase the geometry is recorded under.
         * @param cornerRadius the corner radius baked into the recording.
         * @param fontGeneration the font generation the recording was made with.
         * @return true when any of the state changed since the last call.
         */
        boolean updateState(final float x, final float y, final float scale, final int zIndex,
                            final int width, final int height, final double guiScale, final RenderPhase phase,
                            final float cornerRadius, final int fontGeneration) {
            // Float.compare and Double.compare treat NaN as equal to NaN, and -0.0 as different
            // from 0.0.
            final boolean changed =
                    Float.compare(x, this.lastX) != 0
                            || Float.compare(y, this.lastY) != 0
                            || Float.compare(scale, this.scale) != 0
                            || zIndex != this.lastZIndex
                            || width != this.lastWidth
                            || height != this.lastHeight
                            || Double.compare(guiScale, this.lastGuiScale) != 0
                            || phase != this.lastPhase
                            || Float.compare(cornerRadius, this.lastCornerRadius) != 0
                            || fontGeneration != this.lastFontGeneration;
            // The new values are always stored, so a single change reports true once and then
            // false until something changes again.
            this.lastX = x;
            this.lastY = y;
            this.scale = scale;
            this.lastZIndex = zIndex;
            this.lastWidth = width;
            this.lastHeight = height;
            this.lastGuiScale = guiScale;
            this.lastPhase = phase;
            this.lastCornerRadius = cornerRadius;
            this.lastFontGeneration = fontGeneration;
            return changed;
        }
    }

    /**
     * Delegating collector that counts what reaches the queue, backing the
     * per-element stats view. Only constructed while stats are enabled.
     */
    static final class CountingCollector implements ISceneCollector {
        private final ISceneCollector delegate;
        /**
         * Counts submit and submitGeometry calls together.
         */
        int submissionCount;

        CountingCollector(final ISceneCollector delegate) {
            this.delegate = delegate;
        }

        /**
         * Keeps the vanilla context and matrix stack, so only the collector differs from the given
         * context.
         */
        GuiContext wrap(final GuiContext context) {
            return new GuiContext(context.getVanillaContext(), context.getMatrixStack(), this);
        }

        @Override
        public void submit(final ISceneData data) {
            this.submissionCount++;
            this.delegate.submit(data);
        }

        @Override
        public void submitGeometry(final IGeometryData data) {
            this.submissionCount++;
            this.delegate.submitGeometry(data);
        }
    }
}
