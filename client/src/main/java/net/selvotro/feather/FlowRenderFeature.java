/*
 * Prepares the registered flow scenes once per frame and turns their compositors into render-graph
 * passes. The feature registers itself with the frame executor's pass registry and runs only for
 * GUI_END. Each `bind` call runs the frame hooks, resets shared caches and budgets, then prepares
 * each scene. It enqueues a raster pass on GUI_START for dirty layers and a composite pass on the
 * scene's GUI layer, except that suspended scenes are rastered but never composited. Composite
 * passes hand cached `CompositeProducer`s to the graph, and these call back into
 * `reportComposited`. That call, together with `reportFrameStats` and the `ScreenTracker`, lets
 * the feature notice a flow screen that stops reaching composite and notify
 * `FlowCompositeFallback`.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Render feature that prepares the registered flow scenes once per frame and
 * composites their layers into the render graph. Scenes contribute through
 * {@link #addScene(RenderScene)}; all per-frame scene work happens in a single
 * {@link #bind} call.
 */
@Singleton
@ProfileClass
public class FlowRenderFeature implements RenderFeature {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowRenderFeature");

    /**
     * Identifier returned by `getName`, under which the feature is known to the pass registry.
     */
    private static final String FLOW_COMPOSITOR_ID = "dawn:flow_compositor";

    /** Queue priority of the layer raster passes on GUI_START. */
    private static final int LAYER_PRIORITY = -100;

    /** Queue priority of the composite passes. */
    private static final int SCENE_PRIORITY = 50;

    /** {@code -Dwish.flow.watchdog=suppress} keeps routed scenes out of the
     *  composite pass; {@code =suppress-first} does so only until the fallback
     *  has reported. */
    private static final String WATCHDOG_MODE = System.getProperty("wish.flow.watchdog", "");

    /** Budget a dirty, released compositor is trimmed against before it is
     *  cleared. */
    static final long REPAINT_THRESHOLD = 2_100_000L;

    /** Raster budget handed to the compositors while a hidden scene rasters. */
    static final long PREPARE_BUDGET = 3_000_000L;

    /** Byte budget for memory and texture uploads while a hidden scene
     *  rasters. */
    static final long GPU_MEMORY_BUDGET = 512L << 10;

    /* Depth range and camera offset of the layer raster projection. */
    private static final float NEAR_PLANE = 1000f;
    private static final float FAR_PLANE = 21_000f;
    /**
     * The offset is the negated midpoint of the 1000..21000 depth range ((1000 + 21000) / 2 =
     * 11000), so layer geometry drawn at z 0 lands in the middle of that range with 10000 units of
     * room on either side.
     */
    private static final float CAMERA_Z_OFFSET = -11_000f;

    /** Translucent pipeline drawing the blurred backdrop quad. */
    private static final RenderPipeline3 BACKDROP_PIPELINE = new RenderPipeline3.Builder()
            .setShader(FullscreenShaderBuilder.colorModulatorBlit())
            .setPrimitiveType(PrimitiveType.TRIANGLES)
            .resetDepthState()
            .disableCulling()
            .setBlendFactors(
                    BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendFactor.ZERO, BlendFactor.ONE)
            .build();

    /**
     * Filled lazily by `getInstance`; it stays null after a failed lookup, so the next call tries
     * the injector again.
     */
    private static @Nullable FlowRenderFeature instance;

    private final BlurEffectLayer fullscreenBlur;
    final BackdropBlur backdropBlur;

    /**
     * Kept free of duplicates by `addScene`; its order is the order in which `bind` prepares
     * scenes and enqueues their passes.
     */
    private final List<RenderScene> scenes = new ArrayList<>();
    /** Hooks run once per frame in {@link #bind}, before prepares. */
    private final List<Runnable> frameHooks = new ArrayList<>();
    /**
     * One pass object each for raster and composite is shared by every compositor; the compositor
     * is passed per enqueue.
     */
    private final LayerRenderPass layerPass = new LayerRenderPass();
    private final CompositePass compositePass = new CompositePass();
    private final RasterStats rasterStats = new RasterStats();
    /** Detects screens that stop reaching composite. */
    final ScreenTracker frameReporter = new ScreenTracker();
    /** Set when GUI_END fires; read and cleared once per frame in {@link #bind}. */
    private boolean guiDrawnLastFrame;
    /**
     * Backdrop blur of the rendered scene, recorded once per frame by the
     * first scene with overlays and fed to the composite passes.
     */
    @Nullable TextureHandle backdropTexture;

    /**
     * The constructor registers the new instance with the pass registry, so the feature is active
     * as soon as the injector creates it.
     */
    @Inject
    public FlowRenderFeature(
            FrameExecutor frameExecutor,
            BlurEffectLayer fullscreenBlur,
            PostProcessPasses postProcessPasses,
            LayoutManager layoutManager
    ) {
        this.fullscreenBlur = fullscreenBlur;
        this.backdropBlur = new BackdropBlur(postProcessPasses, layoutManager);
        frameExecutor.getPassRegistry().register(this);
    }

    /**
     * The injected instance, created on first use; {@code null} when it
     * cannot be created.
     */
    public static @Nullable FlowRenderFeature getInstance() {
        FlowRenderFeature current = instance;
        if (current == null) {
            // A RuntimeException from the injector is logged and turned into a null result without
            // caching, so callers must handle null.
            try {
                current = GuiceServices.getInstance(FlowRenderFeature.class);
                instance = current;
            } catch (RuntimeException exception) {
                LOGGER.error("Flow compositor feature unavailable", exception);
                return null;
            }
        }
        return current;
    }

    /**
     * Adding a scene that is already present (by equals) does nothing, so a scene is never
     * prepared twice in one frame.
     */
    public void addScene(RenderScene scene) {
        if (!scenes.contains(scene)) {
            scenes.add(scene);
        }
    }

    /** Run once per frame in {@link #bind}, before scene prepares. */
    public void addFrameHook(Runnable hook) {
        // Hooks are not de-duplicated, so a hook added twice runs twice per frame.
        frameHooks.add(hook);
    }

    public void removeScene(RenderScene scene) {
        // Removal is followed by a prune so the composite pass drops cached producers for the
        // removed scene's compositor.
        scenes.remove(scene);
        pruneCompositors();
    }

    @Override
    public String getName() {
        return FLOW_COMPOSITOR_ID;
    }

    @Override
    public void initialize() {}

    @Override
    public boolean shouldRun(RenderPhase phase) {
        // The feature runs for no phase other than GUI_END; its passes for GUI_START and the
        // scenes' layers are enqueued from `bind`.
        return phase == RenderPhase.GUI_END;
    }

    /** Reached only when GUI_END actually fired. */
    @Override
    public void onPhaseContext(RenderPhase phase, ComponentHolder2 context) {
        if (phase == RenderPhase.GUI_END) {
            // The flag is consumed by the next `bind`, which passes it to `shouldDrawGui` and to
            // the screen tracker as the previous frame's value.
            guiDrawnLastFrame = true;
        }
    }

    @Override
    public void close() {}

    @Override
    @ProfileMethod
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // The loop re-reads `size()` on every step, so a hook added by another hook during this
        // loop still runs in the same frame.
        for (int ind = 0; ind < frameHooks.size(); ind++) {
            frameHooks.get(ind).run();
        }
        TextureBudget.evict();
        DrawableImage.drainPendingClose();
        // Consult last frame's value before clearing it for the frame being built.
        boolean previousFrameDrewGui = guiDrawnLastFrame;
        guiDrawnLastFrame = false;
        // Screen tracking runs before any scene is prepared, so it sees last frame's composite
        // reports and the previous frame's GUI flag.
        reportFrameStats(previousFrameDrewGui);
        FlowCompositeFallback.checkScreenRetry();
        FlowGpuCheck.reportPendingFailure();
        FlowPipelineWarmup.warmUp(queue);
        TextureCache.beginFrame();
        FlowLayer.resetBudget();
        FlowShapeBuffer.reset();
        FlowCompositor.resetBudget();
        FlowLayer.trimPool();
        FlowGpuReport.maybeReport(scenes);
        MaskAtlas.endFrame();
        TransferLimiter.reset();
        TextRasterCache.tick();
        ShadowMaskCache.getInstance().clearIfFull();
        // Cleared so no composite pass samples last frame's blur; the first scene with overlays
        // records a fresh one below.
        backdropTexture = null;
        // Per-frame totals for `RasterStats`; they stay zero on a frame where no scene rasters,
        // and zero is still reported.
        int rasterLayers = 0;
        long damagePixels = 0;
        long layoutPasses = 0;
        // Every scene polls its hand-off before any scene is prepared, so the hand-off checks
        // below see this frame's state.
        for (int ind = 0; ind < scenes.size(); ind++) {
            scenes.get(ind).pollHandOff();
        }
        // One timestamp is shared by all scenes' view updates for this frame.
        long nowMillis = Platform2.millis();
        for (int ind = 0; ind < scenes.size(); ind++) {
            RenderScene scene = scenes.get(ind);
            scene.updateViews(nowMillis);
            boolean offThread = scene.isFlowInProgress();
            // A scene in the middle of a hand-off is skipped unless `isFlowInProgress` is true. A
            // scene with flow in progress also bypasses the `shouldDrawGui` check on the next
            // line.
            if (scene.isHandOffInProgress() && !offThread) {
                continue;
            }
            if (!offThread && !scene.shouldDrawGui(previousFrameDrewGui)) {
                continue;
            }
            // Layout revision, compositor scene version and start time are captured here for the
            // layout-pass total and the reopen log below.
            long passesBefore = scene.getLayoutRevision();
            boolean hidden = scene.isSuspended();
            FlowCompositor preparing = scene.getOrCreateRenderTarget();
            long recordsBefore = preparing == null ? 0L : preparing.getSceneVersion();
            long startNanos = System.nanoTime();
            // `budgetEnabled` is static and is switched on only while a suspended scene prepares;
            // the `finally` turns it off again even when prepare throws.
            FlowLayer.budgetEnabled = hidden;
            boolean dirty;
            try {
                // There are three prepare paths. A scene with flow in progress only has its
                // compositor draw-prepared, giving false when there is no compositor. A visible
                // scene that can build a frame builds one. Every other scene, including all
                // suspended ones, goes through `prepareFrame`.
                if (offThread) {
                    dirty = preparing != null && preparing.prepareDraw(resourcePool);
                } else if (!hidden && scene.canBuildFrame()) {
                    dirty = scene.buildFrame(resourcePool);
                } else {
                    dirty = scene.prepareFrame(resourcePool);
                }
            } catch (RuntimeException exception) {
                // A failed prepare is logged and the scene is skipped for this frame: nothing is
                // enqueued for it and none of its work is counted.
                LOGGER.error("Flow scene prepare failed", exception);
                continue;
            } finally {
                FlowLayer.budgetEnabled = false;
            }
            // When a suspended scene ran over its layer budget, the scene is marked dirty so that
            // a later frame continues the raster.
            if (hidden && FlowLayer.consumeBudgetExceeded()) {
                scene.markDirty();
            }
            layoutPasses += scene.getLayoutRevision() - passesBefore;
            // The target is fetched again because prepare may have created it; a scene that still
            // has none gets no passes.
            FlowCompositor compositor = scene.getOrCreateRenderTarget();
            if (compositor == null) {
                continue;
            }
            // `consumeWasSuspended` is evaluated only when no hand-off is in progress, so during a
            // hand-off the flag is left for a later frame. The log then reports the first frame
            // after the scene reopened.
            if (!scene.isHandOffInProgress() && scene.consumeWasSuspended()) {
                LOGGER.info(
                        "Reopened flow scene, first frame: prepare {} ms, {} layout passes, {} dirty layers,"
                                + " {} damage px, {} re-recorded nodes, last full repaint: {}; re-recorded: {}",
                        (System.nanoTime() - startNanos) / 1_000_000L, scene.getLayoutRevision() - passesBefore,
                        dirty ? compositor.getDirtyLayers().size() : 0, dirty ? compositor.getPixelsDrawn() : 0L,
                        compositor.getSceneVersion() - recordsBefore, compositor.getLastRedrawReason(),
                        compositor.describeDirty());
            }
            // Suspended scenes are not added to the raster and damage totals, and they never reach
            // the blur or composite steps below.
            if (hidden) {
                // Hidden scenes raster their layers but are not composited.
                if (submitScene(scene, compositor, dirty)) {
                    queue.enqueue(RenderPhase.GUI_START, layerPass, compositor, LAYER_PRIORITY);
                }
                continue;
            }
            // `clearReleased` runs only for a dirty, released compositor whose
            // `trimToBudget(REPAINT_THRESHOLD)` returns false; a clean compositor keeps its
            // released state.
            if (dirty && compositor.isReleased() && !compositor.trimToBudget(REPAINT_THRESHOLD)) {
                compositor.clearReleased();
            }
            // Only dirty compositors get a raster pass, and their dirty layer count and drawn
            // pixels are added to the frame totals.
            if (dirty) {
                rasterLayers += compositor.getDirtyLayers().size();
                damagePixels += compositor.getPixelsDrawn();
                queue.enqueue(RenderPhase.GUI_START, layerPass, compositor, LAYER_PRIORITY);
            }
            if (compositor.hasOverlays() && backdropTexture == null) {
                // One blur per frame serves every scene.
                backdropTexture = fullscreenBlur.prepareBlur(queue, resourcePool);
            }
            // `&&` binds tighter than `||`. "suppress" always skips composite for routed screens,
            // and "suppress-first" skips it only while the fallback has not reported. The scene's
            // layers were still rastered above.
            if (scene instanceof RoutedScreen && (
                    "suppress".equals(WATCHDOG_MODE) ||
                    "suppress-first".equals(WATCHDOG_MODE) && !FlowCompositeFallback.hasReportedToSentry())) {
                continue;
            }
            // The composite pass goes on the scene's own GUI layer, after the GUI_START raster
            // pass recorded for the same compositor.
            queue.enqueue(scene.getGuiLayer(), compositePass, compositor, SCENE_PRIORITY);
        }
        // Totals are reported once per frame, after all scenes.
        rasterStats.report(rasterLayers, damagePixels, layoutPasses);
    }

    /**
     * Tracks the screen currently in view for per-frame composite
     * verification. {@code flowGuiDrawn} is the previous frame's value.
     */
    private void reportFrameStats(boolean flowGuiDrawn) {
        // `compositorFor` yields null for screens that are not checked, and the tracker is updated
        // with that null as well.
        Object screen = MinecraftHelper.getCurrentScreen();
        FlowCompositor compositor = compositorFor(screen);
        final long nowMillis = Platform2.millis();
        // When the tracker reports a screen that stopped reaching composite, the fallback receives
        // a text such as "12 frames, 340 ms on " plus the screen's class name, and tracking starts
        // over.
        if (!frameReporter.update(compositor, nowMillis, flowGuiDrawn)) {
            return;
        }
        FlowCompositeFallback.onFlowNotComposited(
                frameReporter.getStableFrames() + " frames, "
                        + frameReporter.elapsedSince(nowMillis) + " ms on " + screen.getClass().getName(),
                nowMillis, class_310.method_1551().method_1569());
        frameReporter.reset();
    }

    /**
     * The compositor that should composite for {@code screen} this frame, or
     * {@code null} when there is none.
     */
    private @Nullable FlowCompositor compositorFor(@Nullable Object screen) {
        // No compositor is expected when the screen is not a `FlowScreen`, the fallback already
        // composites, the window is fullscreen, or toasts are present.
        if (!(screen instanceof FlowScreen)
                || FlowCompositeFallback.isComposited()
                || WindowInfo.isFullscreen()
                || MinecraftHelper.getToasts() != null) {
            return null;
        }
        final RenderScene scene = ((FlowScreen) screen).getSceneOrNull();
        // Only a registered, non-suspended scene counts, matching the scenes that `bind` actually
        // composites.
        if (scene == null || scene.isSuspended() || !scenes.contains(scene)) {
            return null;
        }
        // This applies the same hand-off rule as the skip in `bind`, so the tracker never waits on
        // a scene that `bind` skipped.
        if (scene.isHandOffInProgress() && !scene.isFlowInProgress()) {
            return null;
        }
        // This may create the scene's render target.
        return scene.getOrCreateRenderTarget();
    }

    /** Called when a compositor's content has been composited. */
    void reportComposited(FlowCompositor compositor) {
        // A report for the tracked compositor tells the fallback that flow composites again.
        if (frameReporter.isTracked(compositor)) {
            FlowCompositeFallback.onFlowCompositedAgain();
        }
        // The success line is logged only when `claim` returns true for this compositor.
        if (frameReporter.claim(compositor)) {
            Object screen = MinecraftHelper.getCurrentScreen();
            LOGGER.info("Flow screen composited ok: {}", screen == null ? "none" : screen.getClass().getSimpleName());
        }
    }

    /**
     * Sets the per-frame budgets for a hidden scene's raster and returns
     * whether its layers should be enqueued.
     */
    static boolean submitScene(RenderScene scene, FlowCompositor compositor, boolean dirty) {
        // A clean pass enqueues nothing. When the scene itself is also not dirty, its resume is
        // cancelled and the GPU target size is logged in KB, for example 3145728 bytes as 3072.
        if (!dirty) {
            if (!scene.isDirty()) {
                scene.cancelResume();
                LOGGER.info("Hidden flow scene rastered: {} KB GPU targets", compositor.totalMemory() / 1024L);
            }
            return false;
        }
        // Budgets are set only when the hidden scene has work; TransferLimiter and FlowCompositor
        // budgets are reset at the start of each bind.
        FlowCompositor.capBudget(PREPARE_BUDGET);
        compositor.requestRedraw();
        TransferLimiter.setByteBudget(GPU_MEMORY_BUDGET);
        TransferLimiter.setNanoBudget(0L);
        TextureCache.limitUploadBudget(GPU_MEMORY_BUDGET);
        return true;
    }

    /**
     * Removes cached producers of compositors that no registered scene uses
     * any more.
     */
    private void pruneCompositors() {
        // The sweep runs only when the cache holds more compositors than there are registered
        // scenes.
        if (compositePass.producerCache.size() <= scenes.size()) {
            return;
        }
        // Entries are compared by identity with each scene's current target; producers of any
        // compositor no scene returns are dropped with their key.
        compositePass.producerCache.keySet().removeIf(compositor -> {
            for (int ind = 0; ind < scenes.size(); ind++) {
                if (scenes.get(ind).getOrCreateRenderTarget() == compositor) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Backdrop display quad: draws the blurred backdrop texture over the
     * given pixel rectangle, or a fully transparent quad when there is no blur
     * this frame.
     */
    QuadGeometry buildBackdropBlur(float x, float y, float x1, float y1, int screenWidth, int screenHeight) {
        // Pixel coordinates to normalized device coordinates.
        final float left = x / screenWidth * 2f - 1f;
        // For example, on a 1920x1080 screen, x 480..1440 gives left -0.5 and right 0.5. y
        // 270..810 gives bottom -0.5 and top 0.5, because pixel y grows downward, so bottom comes
        // from y1. The UVs are then 0.25..0.75.
        final float right = x1 / screenWidth * 2f - 1f;
        final float bottom = 1f - y1 / screenHeight * 2f;
        final float top = 1f - y / screenHeight * 2f;
        return QuadGeometry.builder()
                .setName("FlowBackdropBlur")
                .setRect(left, bottom, right - left, top - bottom, 0f)
                .setUv((left + 1f) / 2f, (bottom + 1f) / 2f, (right + 1f) / 2f, (top + 1f) / 2f)
                .setPipeline(BACKDROP_PIPELINE)
                .setSetupCallback((program, quad) -> {
                    // The field is read when the quad is set up, not when it is built, so the quad
                    // uses the blur of the frame being drawn.
                    final TextureHandle blur = backdropTexture;
                    if (blur != null) {
                        program.setSamplerHandle(blur);
                    }
                    // A zero alpha modulator makes the quad fully transparent under the pipeline's
                    // SRC_ALPHA blending when no blur exists this frame.
                    program.setVec4("ColorModulator", 1f, 1f, 1f, blur != null ? 1f : 0f);
                })
                .build();
    }

    /**
     * Rasters each dirty layer of a compositor into its target texture.
     */
    static final class LayerRenderPass extends RenderPass2<FlowCompositor> {

        @Override
        public void build(RenderGraphBuilder builder, FlowCompositor compositor) {
            // Only dirty layers are rastered; other layers keep their texture content from earlier
            // frames.
            final List<FlowCompositor.Layer> dirty = compositor.getDirtyLayers();
            for (int ind = 0; ind < dirty.size(); ind++) {
                final FlowCompositor.Layer layer = dirty.get(ind);
                final TextureHandle target = layer.target.getHandle();
                final TextureDesc desc = layer.target.getDesc();
                // A layer without a target handle or description is skipped.
                if (target == null || desc == null) {
                    continue;
                }
                final String passName = "Flow/Layer";
                // The layer is flagged cacheable before its pass is recorded.
                layer.cacheable = true;
                // Per-pass depth target sized like the layer.
                final TextureHandle depth = builder.load("flow-layer-depth",
                        TextureDesc.texture2d(desc.getWidth(), desc.getHeight(), TextureFormat2.DEPTH32)
                                .withUsage(TextureUsage.RENDER_TARGET).build());
                // Each dirty layer gets its own pass: the layer texture as color target and a
                // freshly loaded depth texture of the layer's size.
                try (final RenderPassBuilder pass = builder.findResource(passName)) {
                    pass.updateFrame(0, target, ColorLoadOp.getNone());
                    pass.updateLayer(depth, DepthLoadOp.load());
                    final Matrix4f projection = ProjectionMatrices.ortho(
                            new Matrix4f(), 0f, desc.getWidth(), desc.getHeight(), 0f, NEAR_PLANE, FAR_PLANE);
                    // The default pass transform is combined with the layer ortho projection on
                    // the left and the camera depth offset on the right.
                    final MatrixTransform uniforms = builder.getDefaultPass().getMetadata()
                            .mulLeft(projection)
                            .mulRight(new Matrix4f().translate(0f, 0f, CAMERA_Z_OFFSET));
                    pass.setPopupSize(uniforms);
                    // The callback runs when the graph executes the pass; without a `GuiContext`
                    // nothing is drawn.
                    pass.setFocusState((context, commands, collector) -> {
                        final GuiContext guiContext = context.get(GuiContext.class);
                        if (guiContext == null) {
                            return;
                        }
                        // The wrapping context routes the layer's draws into this pass's collector
                        // instead of the caller's.
                        final GuiContext layerContext = new GuiContext(
                                guiContext.getVanillaContext(), guiContext.getMatrixStack(), collector);
                        compositor.drawLayer(layer, layerContext, commands, collector);
                    });
                }
            }
        }
    }

    static void addFrameDepth(RenderGraphBuilder builder, RenderPassBuilder pass) {
        // Segments with embeds load the frame's depth target when one exists; otherwise the pass
        // has no depth attachment from here.
        final TextureHandle frameDepth = builder.getDefaultPass().getDarkTheme();
        if (frameDepth != null) {
            pass.updateLayer(frameDepth, DepthLoadOp.load());
        }
    }

    /**
     * Composites each compositor's segments onto the frame.
     */
    final class CompositePass extends RenderPass2<FlowCompositor> {

        /** Reused across segments and frames. */
        private final int[] scissorRect = new int[4];
        /**
         * Producers per compositor, indexed by {@code segment * 3 + kind}.
         * Keyed by identity.
         */
        final Map<FlowCompositor, CompositeProducer[]> producerCache = new IdentityHashMap<>();
        /**
         * Passes recorded by the current `build` call; reset at its start.
         */
        private int passCount;

        @Override
        public void build(RenderGraphBuilder builder, FlowCompositor compositor) {
            // Reset per compositor so the zero check below applies only to this compositor's
            // segments.
            passCount = 0;
            compositeSegments(builder, compositor);
            if (passCount == 0) {
                // No pass was recorded, so no producer reports this compositor.
                final ScreenTracker tracker = FlowRenderFeature.this.frameReporter;
                tracker.markRendered(compositor);
            }
        }

        /**
         * Walks the segments bottom-up: the backdrop is drawn and blurred when
         * its segment is reached, grouped segments go through their group
         * texture, and adjacent unscissored segments fold into one pass.
         */
        private void compositeSegments(RenderGraphBuilder builder, FlowCompositor compositor) {
            // Each step of the loop advances at least one segment: a group jumps to its end, and
            // an empty, zero-area or drawn segment moves on to `end`.
            final int count = compositor.getSegmentCount();
            final int backdrop = compositor.getBackdropSegment();
            int segment = 0;
            while (segment < count) {
                // The backdrop is drawn only when the walk reaches its segment index, so an index
                // outside 0..count-1 never draws.
                if (segment == backdrop && compositor.needsBackdropRedraw()) {
                    drawBackdrop(builder, compositor, backdrop);
                }
                // A ring end beyond the current segment marks a group, clamped to `count`. For
                // example, a ring end of 5 at segment 2 with count 4 groups segments 2..3 and
                // resumes at 4. Without a group texture the segment is handled alone.
                final int groupEnd = compositor.getBackdropRing(segment);
                final TextureHandle group = groupEnd > segment ? compositor.getLayerTextureAt(segment) : null;
                if (group != null) {
                    segment = compositeGroup(builder, compositor, segment, Math.min(groupEnd, count), group);
                    continue;
                }
                if (!compositor.hasSegmentContent(segment)) {
                    segment++;
                    continue;
                }
                // A zero or negative width or height (entries 2 and 3) means nothing is visible,
                // so the segment is skipped.
                final boolean scissored = compositor.computeSegmentRect(segment, scissorRect);
                if (scissored && (scissorRect[2] <= 0 || scissorRect[3] <= 0)) {
                    segment++;
                    continue;
                }
                int end = segment + 1;
                // Only an unscissored segment starts a fold. For example, with segments 0..3
                // unscissored, no embeds or groups, and backdrop 3, one pass covers 0..2. The
                // fold's checks overwrite `scissorRect`, which an unscissored pass never reads
                // afterward.
                if (!scissored) {
                    // The fold stops after a segment with embeds, at a group,
                    // at the backdrop segment and at the next scissored segment.
                    while (end < count
                            && !compositor.hasEmbeds(end - 1)
                            && compositor.getBackdropRing(end) <= end
                            && end != backdrop
                            && !compositor.computeSegmentRect(end, scissorRect)) {
                        end++;
                    }
                }
                try (final RenderPassBuilder pass = builder.findResource("Flow/Composite")) {
                    boolean embeds = false;
                    // Folded members are not checked for content here; the producer skips empty
                    // members after the first.
                    for (int member = segment; member < end; member++) {
                        bindLayerTextures(pass, compositor, member);
                        embeds |= compositor.hasEmbeds(member);
                    }
                    if (embeds) {
                        addFrameDepth(builder, pass);
                    }
                    final TextureHandle blur = backdropTexture;
                    // The frame blur is bound only to the pass that starts at segment 0, and only
                    // for compositors with overlays.
                    if (segment == 0 && blur != null && compositor.hasOverlays()) {
                        pass.onScreenChanged(blur);
                    }
                    if (scissored) {
                        compositor.computeSegmentRect(segment, scissorRect);
                        pass.invalidateRect(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
                    }
                    // Producers are cached, so the end is reassigned every frame because the fold
                    // length can change.
                    final CompositeProducer producer = producerFor(compositor, segment, false);
                    producer.endSegment = end;
                    pass.setFocusState(producer);
                }
                passCount++;
                segment = end;
            }
        }

        /**
         * Draws the group's segments into the group texture, clearing it on
         * the first drawn segment, then composites the group texture when
         * anything was drawn.
         */
        private int compositeGroup(RenderGraphBuilder builder, FlowCompositor compositor,
                                   int start, int end, TextureHandle group) {
            // The first segment that actually draws clears the group texture to transparent, and
            // later ones load it.
            boolean fresh = true;
            for (int member = start; member < end; member++) {
                if (compositeSegment(builder, compositor, member, group, fresh)) {
                    fresh = false;
                }
            }
            // The group texture is composited onto the frame only if at least one member drew; the
            // caller resumes at `end` either way.
            if (!fresh) {
                try (final RenderPassBuilder pass = builder.findResource("Flow/Composite group")) {
                    pass.onScreenChanged(group);
                    pass.setCursor(producerFor(compositor, start, true));
                }
                passCount++;
            }
            return end;
        }

        private boolean compositeSegment(RenderGraphBuilder builder, FlowCompositor compositor,
                                         int segment, @Nullable TextureHandle target, boolean clear) {
            // Returns whether a pass was recorded, using the same content and scissor checks as
            // the main walk.
            if (!compositor.hasSegmentContent(segment)) {
                return false;
            }
            final boolean scissored = compositor.computeSegmentRect(segment, scissorRect);
            if (scissored && (scissorRect[2] <= 0 || scissorRect[3] <= 0)) {
                return false;
            }
            try (final RenderPassBuilder pass = builder.findResource("Flow/Composite")) {
                if (target != null) {
                    pass.updateFrame(0, target, clear
                            ? ColorLoadOp.rgba(0f, 0f, 0f, 0f) : ColorLoadOp.getNone());
                }
                if (compositor.hasEmbeds(segment)) {
                    addFrameDepth(builder, pass);
                }
                bindLayerTextures(pass, compositor, segment);
                final TextureHandle blur = backdropTexture;
                if (segment == 0 && blur != null && compositor.hasOverlays()) {
                    pass.onScreenChanged(blur);
                }
                if (scissored) {
                    pass.invalidateRect(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
                }
                final CompositeProducer producer = producerFor(compositor, segment, false);
                // A single-segment producer, so its end is reset even if this producer's slot was
                // used for a fold in an earlier frame.
                producer.endSegment = segment + 1;
                pass.setFocusState(producer);
            }
            return true;
        }

        /**
         * Draws the segments below the backdrop into the backdrop source,
         * clearing it when none draws, then blurs the source into the output.
         */
        private void drawBackdrop(RenderGraphBuilder builder, FlowCompositor compositor, int backdrop) {
            // Both the backdrop source and the mask output are required; otherwise neither drawing
            // nor blur happens this frame.
            final TextureHandle source = compositor.getBackdropTexture();
            final TextureHandle output = compositor.getMaskTexture();
            if (source == null || output == null) {
                return;
            }
            boolean clear = true;
            // Every segment below the backdrop index is drawn into the source; the first one drawn
            // clears the source.
            for (int member = 0; member < backdrop; member++) {
                if (drawBackdropSource(builder, compositor, member, source, clear)) {
                    clear = false;
                }
            }
            // Nothing under the backdrop drew this frame: still clear the source.
            if (clear) {
                try (RenderPassBuilder pass = builder.findResource("Flow/Backdrop clear")) {
                    pass.updateFrame(0, source, ColorLoadOp.rgba(0f, 0f, 0f, 0f));
                    pass.onScreenEvent(commands -> commands.setClearColor(0f, 0f, 0f, 0f));
                }
            }
            // The compositor's current scale is passed as the blur size in pixels, and it decides
            // the number of blur levels.
            backdropBlur.renderBlur(builder, source, output,
                    compositor.getTargetWidth(), compositor.getTargetHeight(), compositor.getCurrentScale());
            compositor.clearBackdropDirty();
        }

        /**
         * Draws one segment beneath the backdrop into the backdrop source.
         */
        private boolean drawBackdropSource(RenderGraphBuilder builder, FlowCompositor compositor,
                                           int sourceIndex, TextureHandle source, boolean clear) {
            // The segment's stored texture decides whether it draws here; `hasSegmentContent` is
            // not consulted.
            final TextureHandle stored = compositor.getSegmentTexture(sourceIndex);
            if (stored == null) {
                return false;
            }
            final boolean scissored = compositor.computeSegmentRect(sourceIndex, scissorRect);
            if (scissored && (scissorRect[2] <= 0 || scissorRect[3] <= 0)) {
                return false;
            }
            try (RenderPassBuilder pass = builder.findResource("Flow/Backdrop source")) {
                pass.updateFrame(0, source, clear
                        ? ColorLoadOp.rgba(0f, 0f, 0f, 0f) : ColorLoadOp.getNone());
                pass.onScreenChanged(stored);
                if (scissored) {
                    pass.invalidateRect(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
                }
                // Kind 2 producers draw every member inside the pass and do not report a
                // composite.
                final CompositeProducer producer = producerFor(compositor, sourceIndex, 2);
                producer.endSegment = sourceIndex + 1;
                pass.setFocusState(producer);
            }
            return true;
        }

        private CompositeProducer producerFor(FlowCompositor compositor, int segment, boolean group) {
            return producerFor(compositor, segment, group ? 1 : 0);
        }

        /** Kind 0 is a segment producer, 1 a group producer, 2 a backdrop source producer. */
        private CompositeProducer producerFor(FlowCompositor compositor, int segment, int kind) {
            // The slot packs segment and kind. For example, segment 4 as a group is 4 * 3 + 1 =
            // 13. A missing or short array grows to at least slot + 1, otherwise to 8 or double
            // its length: slot 13 on no array gives 14, and slot 20 on 14 gives 28.
            final boolean group = kind == 1;
            final int slot = segment * 3 + kind;
            CompositeProducer[] list = producerCache.get(compositor);
            if (list == null || list.length <= slot) {
                final CompositeProducer[] grown = new CompositeProducer[
                        Math.max(slot + 1, list == null ? 8 : list.length * 2)];
                if (list != null) {
                    System.arraycopy(list, 0, grown, 0, list.length);
                }
                list = grown;
                producerCache.put(compositor, list);
            }
            // One producer is created per compositor, segment and kind, and it is reused every
            // frame after that.
            CompositeProducer producer = list[slot];
            if (producer == null) {
                producer = new CompositeProducer(compositor, segment, group, kind == 2);
                list[slot] = producer;
            }
            return producer;
        }
    }

    /**
     * Names the segment's own texture, and the backdrop texture where the
     * segment has a backdrop, as pass inputs.
     */
    static void bindLayerTextures(RenderPassBuilder pass, FlowCompositor compositor, int segment) {
        // Missing textures are left out of the pass inputs.
        final TextureHandle texture = compositor.getSegmentTexture(segment);
        if (texture != null) {
            pass.onScreenChanged(texture);
        }
        if (compositor.hasBackdropAt(segment)) {
            final TextureHandle mask = compositor.getMaskTexture();
            if (mask != null) {
                pass.onScreenChanged(mask);
            }
        }
    }

    /**
     * Replays a range of a compositor's segments, a whole group, or the
     * segments feeding the backdrop source.
     */
    final class CompositeProducer implements InterleavedCollectListener, SceneCollectHook {

        private final FlowCompositor compositor;
        private final int startSegment;
        private final boolean group;
        /**
         * Set by the pass that uses the producer each frame; the constructor default covers one
         * segment.
         */
        int endSegment;
        /** Draws into the backdrop source instead of the frame. */
        private final boolean backdropSource;

        CompositeProducer(FlowCompositor compositor, int segment, boolean group, boolean backdropSource) {
            this.compositor = compositor;
            this.startSegment = segment;
            this.group = group;
            this.backdropSource = backdropSource;
            this.endSegment = segment + 1;
        }

        @Override
        public void onSceneCollect(ComponentHolder2 context, ISceneCollector collector) {
            // A group producer submits the whole group texture of its start segment instead of
            // drawing segments.
            if (group) {
                compositor.submitSegmentTarget(startSegment, collector);
                FlowRenderFeature.this.reportComposited(compositor);
                return;
            }
            // Without a `GuiContext` nothing is drawn and no composite is reported.
            final GuiContext guiContext = context.get(GuiContext.class);
            if (guiContext == null) {
                return;
            }
            final GuiContext layerContext = new GuiContext(
                    guiContext.getVanillaContext(), guiContext.getMatrixStack(), collector);
            // The end is exclusive: a producer from start 2 with end 5 replays segments 2, 3 and
            // 4.
            for (int member = startSegment; member < endSegment; member++) {
                // The first member always draws; later ones only with content.
                if (member != startSegment && !compositor.hasSegmentContent(member)) {
                    continue;
                }
                compositor.drawSegment(member, layerContext, collector, FlowRenderFeature.this);
            }
            FlowRenderFeature.this.reportComposited(compositor);
        }

        @Override
        public void onInterleavedCollect(ComponentHolder2 context, RenderBackend commands, ISceneCollector collector) {
            final GuiContext guiContext = context.get(GuiContext.class);
            if (guiContext != null) {
                final GuiContext layerContext = new GuiContext(
                        guiContext.getVanillaContext(), guiContext.getMatrixStack(), collector);
                for (int member = startSegment; member < endSegment; member++) {
                    // Backdrop source producers draw every member unconditionally and never
                    // report, since their output feeds the blur rather than the frame.
                    if (backdropSource) {
                        compositor.drawSegmentInPass(member, layerContext, collector, FlowRenderFeature.this,
                                commands);
                    } else {
                        if (member != startSegment && !compositor.hasSegmentContent(member)) {
                            continue;
                        }
                        compositor.drawSegmentWith(member, layerContext, collector, FlowRenderFeature.this,
                                commands);
                    }
                }
                if (!backdropSource) {
                    FlowRenderFeature.this.reportComposited(compositor);
                }
            }
            // Flush the batched geometry into the commands, then drop it.
            if (collector instanceof SceneBatcher p) {
                p.render(commands);
                p.clearGeometry();
            }
        }
    }

    /**
     * Backdrop blur as a chain of half-resolution downsample passes followed
     * by matching upsample passes back to the output.
     */
    static final class BackdropBlur {

        private final PostProcessPasses postPasses;
        private final LayoutManager layoutManager;

        private static final AttachmentConfig CLEAR_CONFIG = new AttachmentConfig(
                ColorLoadOp.rgba(0f, 0f, 0f, 0f), SamplerDesc.LINEAR_CLAMP);

        BackdropBlur(PostProcessPasses postProcessPasses, LayoutManager layoutManager) {
            this.postPasses = postProcessPasses;
            this.layoutManager = layoutManager;
        }

        /**
         * Pipelines and programs are built on the first `renderBlur`; `downPipeline` being null
         * marks that nothing has been built yet.
         */
        private @Nullable RenderPipeline3 downPipeline;
        private @Nullable RenderPipeline3 upPipeline;
        private @Nullable ShaderProgramData downProgram;
        private @Nullable ShaderProgramData upProgram;
        // Slot 0 holds the source, the rest the downsampled levels.
        private final TextureHandle[] levelTargets = new TextureHandle[7];

        /**
         * Number of half-resolution levels for a blur of {@code blurPixels},
         * between one and six.
         */
        static int blurLevels(float blurPixels) {
            // The result is ceil(log2(max(1, b))) + 1, clamped to 1..6. For example, 1 gives 1, 3
            // gives 3, 8 gives 4, and 100 gives 8, clamped to 6.
            if (blurPixels <= 0f) {
                return 1;
            }
            int levels = (int) Math.ceil(Math.log(Math.max(1f, blurPixels)) / Math.log(2.0)) + 1;
            return Math.max(1, Math.min(6, levels));
        }

        void renderBlur(RenderGraphBuilder builder, TextureHandle source, TextureHandle output,
                        int width, int height, float blurPixels) {
            // A zero or negative target size records no blur passes.
            if (width <= 0 || height <= 0) {
                return;
            }
            if (downPipeline == null) {
                downPipeline = new RenderPipeline3.Builder()
                        .setShader(FullscreenShaderBuilder.blurDownsample())
                        .disableBlending()
                        .resetDepthState()
                        .disableCulling()
                        .build();
                upPipeline = new RenderPipeline3.Builder()
                        .setShader(FullscreenShaderBuilder.blurUpsample())
                        .disableBlending()
                        .resetDepthState()
                        .disableCulling()
                        .build();
                downProgram = ShaderProgramData.create(layoutManager, downPipeline);
                upProgram = ShaderProgramData.create(layoutManager, upPipeline);
                downProgram.setFloat("TexelScale", 1f);
                upProgram.setFloat("TexelScale", 1f);
                downProgram.setInt("Advanced", 0);
                upProgram.setInt("Advanced", 0);
            }
            final int count = blurLevels(blurPixels);
            levelTargets[0] = source;
            int levelWidth = width;
            int levelHeight = height;
            int used = 0;
            for (int ind = 1; ind <= count; ind++) {
                // Each level halves with rounding up. The chain stops before any level under 4
                // pixels on either side; for example, 10x6 gives 5x3 at the first level, so no
                // level is used.
                levelWidth = Math.max(1, (levelWidth + 1) / 2);
                levelHeight = Math.max(1, (levelHeight + 1) / 2);
                if (levelWidth < 4 || levelHeight < 4) {
                    break;
                }
                final TextureDesc desc = TextureDesc.renderTarget(levelWidth, levelHeight, TextureFormat2.RGBA8_UNORM).build();
                levelTargets[ind] = builder.load("Flow backdrop blur", desc);
                used = ind;
            }
            if (used == 0) {
                // Too small to downsample: a single pass at the source resolution.
                postPasses.addPipelinePass(builder, "Flow/Backdrop blur", upPipeline, source, output, upProgram, CLEAR_CONFIG);
                return;
            }
            // With three levels used, the passes are down 0→1, 1→2, 2→3, then up 3→2, 2→1, and a
            // final up 1→output, so the source slot is never written.
            for (int ind = 0; ind < used; ind++) {
                postPasses.addPipelinePass(builder, "Flow/Backdrop down",
                        downPipeline, levelTargets[ind], levelTargets[ind + 1], downProgram, CLEAR_CONFIG);
            }
            for (int ind = used; ind > 1; ind--) {
                postPasses.addPipelinePass(builder, "Flow/Backdrop up",
                        upPipeline, levelTargets[ind], levelTargets[ind - 1], upProgram, CLEAR_CONFIG);
            }
            postPasses.addPipelinePass(builder, "Flow/Backdrop up",
                    upPipeline, levelTargets[1], output, upProgram, CLEAR_CONFIG);
            // Handles are cleared after recording so the array keeps nothing from this graph
            // build; seven slots fit the source plus the six-level maximum.
            for (int ind = 0; ind <= used; ind++) {
                levelTargets[ind] = null;
            }
        }
    }

    /**
     * Flow raster profiling plots, registered lazily; -1 marks "not yet
     * registered".
     */
    static final class RasterStats {

        private long rasterLayersPlot = -1;
        private long damagePixelsPlot = -1;
        private long layoutPassesPlot = -1;

        void report(int rasterLayers, long damagePixels, long layoutPasses) {
            // Nothing is registered or plotted while profiling plots are disabled.
            if (DisableFlags.isDisabled()) {
                return;
            }
            // All three plots are registered together on the first enabled report, and their ids
            // are reused after that.
            if (rasterLayersPlot == -1) {
                rasterLayersPlot = DisableFlags.registerPlot("Flow raster layers", 0, true, false, 0x33CC99);
                damagePixelsPlot = DisableFlags.registerPlot("Flow damage px", 0, true, false, 0xCC9933);
                layoutPassesPlot = DisableFlags.registerPlot("Flow layout passes", 0, true, false, 0x9933CC);
            }
            DisableFlags.plotValueInt(rasterLayersPlot, rasterLayers);
            DisableFlags.plotValueFloat(damagePixelsPlot, damagePixels);
            DisableFlags.plotValueInt(layoutPassesPlot, (int) layoutPasses);
        }
    }
}
