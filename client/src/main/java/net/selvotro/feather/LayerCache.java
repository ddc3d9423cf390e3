/*
 * Draws HUD elements through a cached offscreen layer texture sized to the main render target, and
 * redraws that layer only when needed. Each frame, bind resets the per-frame state, makes sure the
 * layer exists and, when needsRefresh allows it, enqueues RefreshPass at GUI_START. The caller
 * fills the parallel element lists with clearElements and addElement. drawElements then records
 * every element's draws into sceneDatas and geometries, and blits the layer, either whole or
 * through merged scissor rects. The refresh pass later calls replayScene to draw those records
 * into the cleared layer. Recording must come before replay in the same frame, because bind resets
 * hasCachedFrame and replayScene does nothing without it.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_276;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * Caches HUD elements in an offscreen layer texture and blits that layer each frame,
 * re-recording the elements only when they change or their refresh interval passes.
 */
@ProfileClass
@Singleton
public class LayerCache implements RenderFeature {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("HudLayerCache");

    /**
     * Returned by getName as this feature's name.
     */
    private static final String cacheId = "dawn:hud_layer_cache";
    /**
     * Resolved lazily; isEnabled reports false for as long as it resolves to null.
     */
    private static final ValueHolder<PerformanceModule> performanceService = ModuleRegistry2.lazy(PerformanceModule.class);

    /**
     * Looked up on each use in onPhaseContext, which tolerates a null result.
     */
    private static final Provider<SceneRectBatcher> handoffProvider = GuiceServices.getProvider(SceneRectBatcher.class);

    private final Provider<SceneHudRenderer> rendererProvider;
    /**
     * One pass instance is reused every frame; bind enqueues it with this cache as its data.
     */
    private final RefreshPass refreshPass = new RefreshPass();

    /**
     * Priority passed along when bind enqueues the refresh pass.
     */
    private static final int baseZIndex = 0;
    private static final long minRefreshIntervalMs = 16; // refresh at most every 16 ms

    /** Pixels of padding around each element's scissor rect. */
    private static final double rectPadding = 8.0;

    /**
     * If the scissor rects would cover more than this fraction of the screen,
     * {@code computeRects} drops them and the whole layer is blitted.
     */
    private static final float coverageThreshold = 0.5f;

    private static final TextureFormat2 layerFormat = TextureFormat2.RGBA8_UNORM;

    /**
     * Read once when the class loads, so changing the property at runtime has no effect; only the
     * exact value "false" disables the cache.
     */
    private static final boolean disabledByProperty = "false".equals(System.getProperty("wish.hudLayerCache"));

    /**
     * While item handles are not ready, the layer is refreshed every frame for up to this many
     * consecutive frames.
     */
    private static final int maxUnreadyFrames = 8;

    /** Whether the cache is active: the performance config enables it, {@code -Dwish.hudLayerCache=false} turns it off. */
    public static boolean isEnabled() {
        // The property check comes first, so a disabled cache never touches the module registry.
        if (disabledByProperty) return false;

        var performanceService = LayerCache.performanceService.getValue();
        if (performanceService == null)
            return false;

        return performanceService.getConfig().initialFlag;
    }

    @Override
    public String getName() {
        return cacheId;
    }

    @Inject
    LayerCache(FrameExecutor frameExecutor, Provider<SceneHudRenderer> hudRenderer) {
        // The provider is stored rather than resolved, and is only called from the frame methods.
        this.rendererProvider = hudRenderer;
        // Registering here makes the executor call bind, shouldRun and the phase hooks on this
        // instance.
        frameExecutor.getPassRegistry().register(this);
        // On an element update, the element becomes eligible for caching again, and the global
        // render count is bumped. At the next bind, currentFrame then differs from cachedFrame,
        // which forces a refresh.
        UpdateListener.EVENT.register(element -> {
            animatedElements.remove(element);
            AbstractLayoutElement.incrementRenderCount();
        });
    }

    @Override
    public void initialize() {
    }

    @Override
    public void close() {
        // Both the live layer and any layer kept from a resize are released.
        releaseLayer();
        releasePreviousLayer();
    }

    @Override
    @ProfileMethod
    public void bind(
            RenderQueue2 queue,
            ResourceLoader resourcePool
    ) {
        // Release the layer replaced on the last resize.
        releasePreviousLayer();
        // Remembers whether clearElements ran since the last bind, then resets every per-frame
        // flag and recording buffer, so nothing from the last frame leaks into replay.
        previousElementsChanged = elementsChanged;
        elementsChanged = false;
        layerRequested = false;
        hasCachedFrame = false;
        sceneDatas.clear();
        geometries.clear();
        pendingHandles.clear();
        itemKeys.clear();
        activePhase = null;

        // Invalidating the cache here makes a later drawElements fall back, since its shown check
        // then needs a fresh refresh.
        if (!isEnabled() || !rendererProvider.get().canRender()) {
            cacheValid = false;
            return;
        }

        // The list was rebuilt and came out empty, so no layer or refresh is set up; activePhase
        // stays null and drawElements returns true without drawing.
        if (previousElementsChanged && elements.isEmpty())
            return;

        // Fails on a zero-sized main target or a failed texture creation; the frame then runs
        // without a layer.
        if (!ensureLayer(resourcePool))
            return;

        // Snapshot of the global render count, compared with cachedFrame in needsRefresh and
        // stored as cachedFrame by recordElements.
        currentFrame = AbstractLayoutElement.getRenderCount();

        // If clearElements did not run since the last bind, a refresh is requested every frame;
        // otherwise needsRefresh decides.
        if (!previousElementsChanged || needsRefresh(Platform2.millis())) {
            queue.enqueue(RenderPhase.GUI_START, refreshPass, this, baseZIndex);
            layerRequested = true;
        }

        // drawElements only shows the layer in this phase, and onPhaseContext only acts when it is
        // GUI_START.
        activePhase = rendererProvider.get().getPhase();
    }

    @Override
    public boolean shouldRun(RenderPhase phase) {
        return phase == RenderPhase.GUI_START;
    }

    @Override
    public void onPhaseContext(RenderPhase phase, ComponentHolder2 context) {
        // Only acts in a frame where bind reached the end and the renderer's phase is GUI_START,
        // and only while no screen is open.
        if (phase != RenderPhase.GUI_START || activePhase != RenderPhase.GUI_START) return;
        if (MinecraftHelper.getCurrentScreen() != null) return;
        SceneRectBatcher handoff = handoffProvider.get();
        if (handoff != null)
            handoff.markPending();
    }

    @Override
    public void onPhasePass(RenderPhase phase, ScreenListener pass) {
        // The layer handle is offered only to GUI phases, and only while a layer exists.
        if (layerHandle == null || !phase.withinGui())
            return;

        pass.onScreenChanged(layerHandle);
    }

    /**
     * Elements are compared by identity, not equals, together with their z index at each position.
     */
    private boolean sameElementsAsLast() {
        int size = elements.size();
        if (size != cachedElements.size())
            return false;

        for (int ind = 0; ind < size; ind++) {
            if (elements.get(ind) != cachedElements.get(ind) || zIndices.getInt(ind) != cachedZIndices.getInt(ind))
                return false;
        }

        return true;
    }

    /**
     * Checks cheap global conditions first, then throttles, then checks each element. Because
     * sameElementsAsLast must pass before the loop, versions and cachedBounds line up index by
     * index with elements.
     */
    private boolean needsRefresh(long now) {
        if (!sameElementsAsLast()) {
            // A different element set drops the per-element redraw timestamps, so any change in
            // the new set may redraw at once.
            lastRedrawTimes.clear();
            return true;
        }

        // cachedFrame starts at -1, so the first check after construction always refreshes;
        // deferRefresh keeps refreshing while item icons load.
        if (!cacheValid || !sameScreenSize() || cachedFrame != currentFrame || deferRefresh) {
            return true;
        }

        long sinceRefresh = now - lastRefreshTime;
        // No refresh within 16 ms of the last one, whatever changed.
        if (sinceRefresh < minRefreshIntervalMs) {
            return false;
        }
        var renderer = rendererProvider.get();
        int size = elements.size();
        for (int ind = 0; ind < size; ind++) {
            var element = elements.get(ind);
            // A refresh rate of 20 gives a 50 ms interval; a rate of 0 or less is clamped to 1,
            // which gives 1000 ms.
            long interval = 1000L / Math.max(1, element.getRefreshRate());
            long version = renderer.getRetainedCost(element);
            // A retained cost of -1 with unchanged bounds means plain time-based redraw: refresh
            // once the interval has passed since the last recording.
            if (version == -1 && !boundsChanged(ind)) {
                if (sinceRefresh >= interval) {
                    return true;
                }
                continue;
            }
            // A version or bounds change redraws only when this element's own last redraw is at
            // least one interval old. An element missing from the map reads as 0, so its first
            // change passes.
            if ((version != versions.getLong(ind) || boundsChanged(ind)) && now - lastRedrawTimes.getLong(element) >= interval) {
                lastRedrawTimes.put(element, now);
                return true;
            }
        }
        return false;
    }

    private boolean sameScreenSize() {
        return cachedScreenWidth == WindowInfo.getFramebufferWidth() &&
                cachedScreenHeight == WindowInfo.getFramebufferHeight();
    }

    private boolean boundsChanged(int ind) {
        // elementBounds and cachedBounds store three doubles per element, so element ind starts at
        // ind * 3.
        int at = ind * 3;
        return elementBounds.getDouble(at) != cachedBounds.getDouble(at) ||
                elementBounds.getDouble(at + 1) != cachedBounds.getDouble(at + 1) ||
                elementBounds.getDouble(at + 2) != cachedBounds.getDouble(at + 2);
    }

    public boolean addElement(AbstractLayoutElement element, int zIndex) {
        // Elements flagged by updateAnimationState, for drawing animated content or nothing, are
        // refused until an update event removes the flag. The caller learns this from the false
        // result.
        if (!element.isVisible() || animatedElements.contains(element))
            return false;

        // The three appends keep elements, zIndices and elementBounds aligned: one z index and
        // three bounds values per element.
        elements.add(element);
        zIndices.add(zIndex);
        elementBounds.add(element.getY2());
        elementBounds.add(element.getX2());
        elementBounds.add(element.getConfig().getScale());
        return true;
    }

    public void clearElements() {
        elements.clear();
        zIndices.clear();
        elementBounds.clear();
        // bind reads this flag on the next frame as previousElementsChanged.
        elementsChanged = true;
    }

    /**
     * Records the elements into the layer when a refresh was requested, then blits the layer,
     * either whole or through the scissor rects. Returns whether the cache handled the phase.
     */
    public boolean drawElements(RenderPhase phase, GuiContext drawContext) {
        // Recording happens only in frames where bind enqueued the refresh pass.
        if (layerRequested)
            recordElements(drawContext);

        // An empty list counts as handled, with nothing blitted.
        if (elements.isEmpty())
            return true;

        // The layer is shown if a refresh was recorded this frame, or if the last valid layer
        // still matches the current elements and framebuffer size.
        boolean shown = phase == activePhase
                && (layerRequested || cacheValid && sameElementsAsLast() && sameScreenSize());
        BoxStyle style = layerStyle;
        // false tells the caller the cache did not draw this phase.
        if (!shown || style == null)
            return false;

        // Outside screens, sample the layer through its Minecraft texture id when every rect has such a style.
        List<BoxStyle> styles = rectStyles;
        // The size check also passes when both lists are empty, which gives a whole-layer blit
        // through locationStyle.
        if (MinecraftHelper.getCurrentScreen() == null && locationStyle != null
                && locationRectStyles.size() == rectStyles.size()) {
            style = locationStyle;
            styles = locationRectStyles;
        }

        var stack = drawContext.getMatrixStack();
        stack.pushMatrix();
        try {
            // All blits use the first element's z index; elements is known to be non-empty here.
            stack.setZLayer(zIndices.getInt(0));
            if (styles.isEmpty()) {
                // No scissor rects: blit the whole layer.
                drawContext.getSceneCollector()
                        .submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, stack.createTransform(), 0.0f, 0.0f, 0.0f,
                                WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight(), style));
            } else {
                // Each rect takes four floats in rectFloats (x0, y0, x1, y1) and has the style at
                // the same index. The quad is placed at (x0, y0) with size x1 - x0 by y1 - y0.
                int size = styles.size();
                for (int ind = 0; ind < size; ind++) {
                    int at = ind * 4;
                    float x0 = rectFloats.getFloat(at);
                    float y0 = rectFloats.getFloat(at + 1);
                    drawContext.getSceneCollector()
                            .submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, stack.createTransform(), x0, y0, 0.0f,
                                    rectFloats.getFloat(at + 2) - x0, rectFloats.getFloat(at + 3) - y0,
                                    styles.get(ind)));
                }
            }
        } finally {
            stack.popMatrix();
        }
        return true;
    }

    private boolean ensureLayer(ResourceLoader resourcePool) {
        // The layer always matches the main render target's size.
        class_276 main = MinecraftHelper.getMainRenderTarget();
        int width = main.field_1482;
        int height = main.field_1481;

        // A zero or negative size (for example, a minimized window) yields no layer for this
        // frame.
        if (width <= 0 || height <= 0)
            return false;

        TextureDesc desc = this.layerDescriptor;
        // Rebuilt when missing or when the main target was resized.
        if (layerTexture == null
                || desc == null
                || desc.getWidth() != width
                || desc.getHeight() != height) {

            // The old texture and its id are parked rather than closed; the next bind or close
            // releases them.
            previousLayerTexture = layerTexture;
            previousTextureId = layerTextureId;

            layerTexture = null;
            layerHandle = null;
            layerTextureId = null;
            locationStyle = null;

            // The new layer holds nothing, so it can't be shown until a refresh replays into it.
            cacheValid = false;

            // TRANSFER_DST is added to the render-target usage.
            desc = TextureDesc.renderTarget(width, height, layerFormat)
                    .withUsage(TextureUsage.TRANSFER_DST)
                    .build();

            layerTexture = RhiTexture.create("Wish HUD layer (" + width + "x" + height + ")", desc);
            layerDescriptor = desc;

            // layerDescriptor is already set, but the null texture makes the next call rebuild.
            if (layerTexture == null) {
                logger.error("Failed to create the HUD layer ({}x{}); drawing the HUD directly", width, height);
                return false;
            }

            // A null id leaves locationStyle null, so drawElements keeps to layerStyle and
            // rectStyles.
            layerTextureId = registerTexture(layerTexture);
            if (layerTextureId != null) {
                // Style sampling the layer through its Minecraft texture id.
                locationStyle = BoxStyle.BoxStyleBuilder.obtain()
                        .setBackground(new TextureView(TextureSource2.ofLocation(layerTextureId),
                                0f, 1f, 1f, -1f, -1))
                        .setCornerRadius(0f)
                        .build();
            }
        }

        // The handle is loaded only after the layer was rebuilt or released, and it is reused in
        // later frames.
        if (layerHandle == null) {
            layerHandle = resourcePool.load("Wish HUD layer", layerTexture.getHandle());

            var view = new TextureRegion3(layerHandle, desc, 0, 0, width, height, 0);
            layerStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(TextureView.fromView(view))

                    .setCornerRadius(0)
                    .build();
        }

        return true;
    }

    /**
     * Only grows, so each registration gets a new name.
     */
    private static int textureCounter = 0;

    @Nullable
    private static class_2960 registerTexture(RhiTexture texture) {
        try {
            // Registered without taking ownership; releaseLayer and releasePreviousLayer close the
            // RhiTexture themselves. A runtime failure is logged and yields null.
            return MinecraftTextureManager.createTexture("dawn_hud_layer_" + (++textureCounter), texture.getHandle())
                    .setTakesOwnership(false)
                    .register()
                    .getLocation();
        } catch (RuntimeException e) {
            logger.error("Failed to register the HUD layer as a Minecraft texture", e);
            return null;
        }
    }

    /**
     * Clears every field derived from the layer, so ensureLayer rebuilds it all and drawElements
     * can't blit a closed texture.
     */
    private void releaseLayer() {
        MinecraftTextureManager.releaseTexture(layerTextureId);
        layerTextureId = null;
        locationStyle = null;
        if (layerTexture != null) {
            layerTexture.close();
        }
        layerTexture = null;
        layerDescriptor = null;
        layerHandle = null;
        layerStyle = null;
        cacheValid = false;
    }

    /**
     * Releases whatever ensureLayer parked on its last resize.
     */
    private void releasePreviousLayer() {
        MinecraftTextureManager.releaseTexture(previousTextureId);
        previousTextureId = null;
        if (previousLayerTexture != null) {
            previousLayerTexture.close();
            previousLayerTexture = null;
        }
    }

    /**
     * Render-graph pass that clears the layer and replays the recorded HUD scene into it.
     */
    static final class RefreshPass extends RenderPass2<LayerCache> {

        @Override
        public void build(RenderGraphBuilder builder, LayerCache cache) {
            // Reads the handle and descriptor that ensureLayer set during bind.
            TextureHandle target = cache.layerHandle;
            TextureDesc desc = cache.layerDescriptor;

            if (target == null || desc == null)
                return;

            // Depth attachment for the refresh pass.
            TextureHandle depth = builder.load(
                    "dawn-hud-layer-depth",
                    TextureDesc.texture2d(desc.getWidth(), desc.getHeight(), TextureFormat2.DEPTH32)
                            .withUsage(TextureUsage.RENDER_TARGET)
                            .build());

            // The color target is cleared to transparent black each refresh, so pixels no element
            // draws stay fully transparent in the blit. replayScene then draws the recorded scene
            // on top.
            try (var pass = builder.findResource("Wish HUD layer/Refresh")) {
                pass.updateFrame(0, target, ColorLoadOp.rgba(0f, 0f, 0f, 0f));
                pass.updateLayer(depth, DepthLoadOp.load());
                pass.setFocusState(cache::replayScene);
            }
        }
    }

    // Counts the draws an element submits and flags animated ones, forwarding every draw
    // to the delegate.
    static final class AnimationProbe implements ISceneCollector {
        /**
         * Target of the forwarded draws; null between updateAnimationState and the next
         * wrapCollector.
         */
        @Nullable
        ISceneCollector delegate;
        /**
         * Sticky within one element's draw: once set, later draws skip the check.
         */
        boolean animated;
        int drawCount;
        /**
         * Snapshot of ChromaMode's evaluation count; updateAnimationState treats any change as
         * animation.
         */
        long evaluations;

        @Override
        public void submit(ISceneData data) {
            // Every submission counts, even when nothing is forwarded.
            drawCount++;
            if (!animated && isAnimated(data))
                animated = true;
            if (delegate != null)
                delegate.submit(data);
        }

        @Override
        public void submitGeometry(IGeometryData data) {
            drawCount++;
            // Geometry is checked only when it is also a TextElement2.
            if (!animated && data instanceof TextElement2 text && isAnimated(text))
                animated = true;
            if (delegate != null)
                delegate.submitGeometry(data);
        }

        /**
         * Text is animated when its text or background brush is an AlphaKey; boxes and arcs are
         * checked through their style.
         */
        private static boolean isAnimated(ISceneData data) {
            if (data instanceof TextElement2 textDraw) {
                return textDraw.style.textBrush instanceof AlphaKey || textDraw.style.backgroundBrush instanceof AlphaKey;
            }
            if (data instanceof BackgroundRenderCommand draw) {
                return hasImageFill(draw.style);
            }
            if (data instanceof ArcSceneNode arc) {
                return hasImageFill(arc.style);
            }
            return false;
        }

        // A style counts as animated when its background or border brush is an AlphaKey.
        private static boolean hasImageFill(BoxStyle style) {
            return style.backgroundBrush instanceof AlphaKey || style.borderBrush instanceof AlphaKey;
        }
    }

    // Scene records captured while recording the elements, replayed into the layer.
    final List<ISceneData> sceneDatas = new ArrayList<>();
    final List<IGeometryData> geometries = new ArrayList<>();

    // Per-element drawn bounds (x0, y0, x1, y1), NaN when nothing was drawn.
    private final FloatArrayList drawnBounds = new FloatArrayList();
    /**
     * Set during recording when any record's bounds can't be derived; computeRects then leaves no
     * rects, so the whole layer is blitted.
     */
    private boolean boundsUnknown;
    private final float[] scratchBox = new float[4];

    // Item render handles of the recorded draws, checked for readiness at replay.
    private final List<ItemRenderHandle> pendingHandles = new ArrayList<>();
    // Forces a refresh while item handles are not ready.
    private boolean deferRefresh;
    // Set when an item handle was invalid at recording.
    private boolean hasUnresolvedItems;

    /**
     * Consecutive replays with unready item handles and unchanged item keys.
     */
    private int unreadyFrames;
    // Item keys of the recorded draws, compared with those of the previous replay.
    private final List<Object> itemKeys = new ArrayList<>();
    private final List<Object> previousItemKeys = new ArrayList<>();
    @Nullable
    private GuiBatchRenderer itemBatcher;

    /**
     * Stores draws instead of drawing them. recordElements wraps it in the probe, so draws are
     * counted and stored for replay into the layer.
     */
    private final ISceneCollector recordingCollector = new ISceneCollector() {
        @Override
        public void submit(ISceneData data) {
            sceneDatas.add(data);
        }

        @Override
        public void submitGeometry(IGeometryData data) {
            geometries.add(data);
        }
    };

    /**
     * Uses identity; elements here are refused by addElement.
     */
    private final Set<AbstractLayoutElement> animatedElements = new ReferenceOpenHashSet<>();
    private final List<AbstractLayoutElement> elements = new ArrayList<>();
    private final IntArrayList zIndices = new IntArrayList();
    // x, y, scale triples, parallel to `elements`.
    private final DoubleArrayList elementBounds = new DoubleArrayList();

    /**
     * Snapshots taken by recordElements, compared against the live lists by sameElementsAsLast and
     * boundsChanged.
     */
    private final List<AbstractLayoutElement> cachedElements = new ArrayList<>();
    private final IntArrayList cachedZIndices = new IntArrayList();
    private final DoubleArrayList cachedBounds = new DoubleArrayList();

    // Render versions parallel to `elements`, captured at the last recording.
    private final LongArrayList versions = new LongArrayList();
    // Element render count at the last recording.
    private long cachedFrame = -1;
    /**
     * Set from the render count in each bind where the cache is enabled and a layer exists.
     */
    private long currentFrame;
    /**
     * Per element, the time of the last change-driven redraw; cleared when the element set
     * changes.
     */
    private final Reference2LongOpenHashMap<AbstractLayoutElement> lastRedrawTimes = new Reference2LongOpenHashMap<>();

    /**
     * True only between a recording and the end of the frame; bind resets it.
     */
    private boolean hasCachedFrame;
    /**
     * Time of the last recording, the base of the 16 ms throttle and the time-based intervals.
     */
    private long lastRefreshTime;
    /**
     * Incremented once per recording and exposed through getGeneration.
     */
    private long generation;

    /**
     * Set by replayScene after drawing into the layer; cleared on resize, release or when the
     * cache is off.
     */
    private boolean cacheValid;
    private int cachedScreenWidth;
    private int cachedScreenHeight;

    // Distinct from Minecraft's main render target.
    @Nullable
    private RhiTexture layerTexture;
    // Descriptor of the layer texture.
    @Nullable
    TextureDesc layerDescriptor;
    @Nullable
    TextureHandle layerHandle;

    @Nullable
    private BoxStyle layerStyle;

    /**
     * Four floats per merged scissor rect, parallel to rectStyles.
     */
    private final FloatArrayList rectFloats = new FloatArrayList();
    private final List<BoxStyle> rectStyles = new ArrayList<>();

    /** Scissor-rect styles sampling the layer through its Minecraft texture id; filled only while
     * the id is registered. */
    private final List<BoxStyle> locationRectStyles = new ArrayList<>();
    @Nullable
    private BoxStyle locationStyle;

    // The layer's id as a registered Minecraft texture.
    @Nullable
    private net.minecraft.class_2960 layerTextureId;
    @Nullable
    private net.minecraft.class_2960 previousTextureId;

    @Nullable
    private RhiTexture previousLayerTexture;

    /**
     * True in frames where bind enqueued the refresh pass.
     */
    private boolean layerRequested;

    @Nullable
    private RenderPhase activePhase;

    /**
     * elementsChanged is set by clearElements; bind moves it into previousElementsChanged and
     * resets it.
     */
    private boolean elementsChanged;
    private boolean previousElementsChanged;

    /**
     * Computes the padded, merged scissor rects covering each element's layout and drawn
     * bounds. Leaves no rects, so the whole layer is blitted, when bounds are unknown, when an
     * element has no size, or when the rects cover more than {@link #coverageThreshold} of
     * the screen.
     */
    private void computeRects() {
        // All three lists are cleared first, so every early return leaves the whole-layer blit.
        rectFloats.clear();
        rectStyles.clear();
        locationRectStyles.clear();

        var handle = layerHandle;
        if (handle == null) return;

        float screenW = WindowInfo.getFramebufferWidth();
        float screenH = WindowInfo.getFramebufferHeight();
        var rects = rectFloats;

        // drawnBounds holds four floats per element only when every element was recorded; a count
        // mismatch also means no rects.
        if (!boundsUnknown && drawnBounds.size() == elements.size() * 4) {
            // One padded rect per element, covering its layout and drawn bounds.
            int size = elements.size();
            for (int ind = 0; ind < size; ind++) {
                var element = elements.get(ind);
                double w = element.getScaledWidth();
                double h = element.getScaledHeight();
                // Written as negations so NaN sizes take this path too.
                if (!(w > 0) || !(h > 0)) {
                    // An element without a size can't be bounded; blit the whole layer.
                    rects.clear();
                    return;
                }

                double x = element.getY2();
                double y = element.getX2();

                double left = x;
                double top = y;
                double right = x + w;
                double bottom = y + h;
                // A NaN left bound marks an element that drew nothing, so only its layout box is
                // used.
                float drawnLeft = drawnBounds.getFloat(ind * 4);
                if (!Float.isNaN(drawnLeft)) {
                    left = Math.min(left, drawnLeft);
                    top = Math.min(top, drawnBounds.getFloat(ind * 4 + 1));
                    right = Math.max(right, drawnBounds.getFloat(ind * 4 + 2));
                    bottom = Math.max(bottom, drawnBounds.getFloat(ind * 4 + 3));
                }
                // Padding is 8 px, rounded outward and clamped to the framebuffer. An element at
                // (100, 20) sized 50 by 10, with no drawn bounds, gives the rect (92, 12) to (158,
                // 38).
                float x0 = (float) Math.max(0, Math.floor(left - rectPadding));
                float y0 = (float) Math.max(0, Math.floor(top - rectPadding));
                float x1 = (float) Math.min(screenW, Math.ceil(right + rectPadding));
                float y1 = (float) Math.min(screenH, Math.ceil(bottom + rectPadding));
                // Rects pushed entirely off-screen are clamped to zero size and skipped.
                if (x1 <= x0 || y1 <= y0) {
                    continue;
                }
                rects.add(x0);
                rects.add(y0);
                rects.add(x1);
                rects.add(y1);
            }

            // After merging, no two rects overlap. No pixel is blitted twice, and the area sum
            // below counts no region twice.
            mergeOverlapping(rects);
            float area = 0;

            for (int at = 0; at < rects.size(); at += 4) {
                area += (rects.getFloat(at + 2) - rects.getFloat(at))
                        * (rects.getFloat(at + 3) - rects.getFloat(at + 1));
            }

            // Example: on a 1920 by 1080 framebuffer, a total over 1,036,800 px² falls back to one
            // whole-layer blit.
            if (rects.isEmpty() || area > coverageThreshold * screenW * screenH) {
                rects.clear();
                return;
            }

            var texture = TextureSource2.ofTextureHandle(handle);
            // The location variant is built only when the layer has a registered Minecraft id;
            // otherwise locationRectStyles stays empty and drawElements uses rectStyles.
            var location = layerTextureId != null ? TextureSource2.ofLocation(layerTextureId) : null;

            for (int at = 0; at < rects.size(); at += 4) {
                float x0 = rects.getFloat(at);
                float y0 = rects.getFloat(at + 1);
                float x1 = rects.getFloat(at + 2);
                float y1 = rects.getFloat(at + 3);
                rectStyles.add(createStyle(texture, x0, y0, x1, y1, screenW, screenH));

                if (location != null)
                    locationRectStyles.add(createStyle(location, x0, y0, x1, y1, screenW, screenH));
            }
        }
    }

    /**
     * Maps pixels to normalized coordinates, starting at the rect's top edge and with a negative
     * height. On 1920 by 1080, the rect (92, 12, 158, 38) gives u 0.0479, v 0.9889, width 0.0344
     * and height -0.0241.
     */
    private static BoxStyle createStyle(
            TextureSource2 texture,
            float x0, float y0, float x1, float y1,
            float screenW, float screenH
    ) {
        // Samples the rect's part of the layer, with V flipped.
        return BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new TextureView(texture,
                        x0 / screenW,
                        1f - y0 / screenH,
                        (x1 - x0) / screenW,
                        -(y1 - y0) / screenH,
                        -1))
                .setCornerRadius(0f)
                .build();
    }

    /**
     * Merges any two strictly overlapping rects into their bounding box until none overlap; rects
     * that only touch edges stay apart.
     */
    private static void mergeOverlapping(FloatArrayList rects) {
        boolean merged = true;
        l1:
        while (merged) {
            merged = false;

            // Rects are four floats each, so a and b step by 4.
            for (int a = 0; a < rects.size(); a += 4) {
                for (int b = a + 4; b < rects.size(); b += 4) {
                    // (0,0,10,10) and (5,5,20,20) overlap and become (0,0,20,20).
                    if (rects.getFloat(a) < rects.getFloat(b + 2) && rects.getFloat(b) < rects.getFloat(a + 2) &&
                            rects.getFloat(a + 1) < rects.getFloat(b + 3) && rects.getFloat(b + 1) < rects.getFloat(a + 3)) {
                        rects.set(a, Math.min(rects.getFloat(a), rects.getFloat(b)));
                        rects.set(a + 1, Math.min(rects.getFloat(a + 1), rects.getFloat(b + 1)));
                        rects.set(a + 2, Math.max(rects.getFloat(a + 2), rects.getFloat(b + 2)));
                        rects.set(a + 3, Math.max(rects.getFloat(a + 3), rects.getFloat(b + 3)));
                        // Rect b is removed and its bounds are folded into a.
                        rects.removeElements(b, b + 4);
                        merged = true;
                        // The scan restarts, because the grown rect a may now overlap rects
                        // already checked.
                        continue l1;
                    }
                }
            }
        }
    }

    /**
     * Accumulates the screen-space bounds of the scene records an element added since the
     * given indices. Records whose bounds can't be derived mark the bounds unknown.
     */
    private void captureBounds(int sceneStart, int geometryStart) {
        // Starts from an inverted box, so the first point sets all four sides.
        float[] box = scratchBox;
        box[0] = box[1] = Float.POSITIVE_INFINITY;
        box[2] = box[3] = Float.NEGATIVE_INFINITY;

        int size = sceneDatas.size();
        for (int ind = sceneStart; ind < size; ind++) {
            if (!expandBox(sceneDatas.get(ind), box)) {
                boundsUnknown = true;
            }
        }

        size = geometries.size();
        for (int ind = geometryStart; ind < size; ind++) {
            if (!expandBox(geometries.get(ind), box)) boundsUnknown = true;
        }

        // The box stays inverted only if no record expanded it. The element then gets four NaNs,
        // which keeps drawnBounds at four floats per element.
        boolean any = box[0] <= box[2];
        drawnBounds.add(any ? box[0] : Float.NaN);
        drawnBounds.add(any ? box[1] : Float.NaN);
        drawnBounds.add(any ? box[2] : Float.NaN);
        drawnBounds.add(any ? box[3] : Float.NaN);
    }

    /**
     * Returns false for records without a 2D offset transform and for unknown record types; either
     * one makes the recording's bounds unknown.
     */
    private static boolean expandBox(Object data, float[] box) {
        if (!(data instanceof OffsetTransform offset) || !offset.transform.is2D())
            return false;

        var mat = offset.transform.getMat3x2();

        if (data instanceof BackgroundRenderCommand rect) {
            expandQuad(mat, rect.offsetX, rect.offsetY,
                    rect.offsetX + rect.width, rect.offsetY + rect.height, box);
            return true;
        }
        if (data instanceof GuiQuad rect) {
            expandQuad(mat, rect.offsetX, rect.offsetY,
                    rect.offsetX + rect.width, rect.offsetY + rect.height, box);
            return true;
        }
        if (data instanceof ItemStackRenderData item) {
            // Item stacks are bounded as an 18 by 18 box from their position.
            expandQuad(mat, item.x, item.y, item.x + 18.0f, item.y + 18.0f, box);
            return true;
        }
        if (data instanceof AtlasQuadGeometry item) {
            expandQuad(mat, item.offsetX, item.offsetY,
                    item.offsetX + item.width, item.offsetY + item.height, box);
            return true;
        }
        if (data instanceof ArcSceneNode circle) {
            // Radius plus half the border thickness plus 1 px; radius 5 with a 2 px border spans
            // offset ± 7.
            float radius = circle.radius + (circle.style.borderBrush == null ? 0.0f : (circle.style.borderThickness / 2.0f)) + 1.0f;
            expandQuad(mat, circle.offsetX - radius, circle.offsetY - radius,
                    circle.offsetX + radius, circle.offsetY + radius, box);
            return true;
        }
        if (data instanceof ArcGeometry circle) {
            float radius = circle.radius + 1.0f;
            expandQuad(mat, circle.offsetX - radius, circle.offsetY - radius,
                    circle.offsetX + radius, circle.offsetY + radius, box);
            return true;
        }
        if (data instanceof TextElement2 text) {
            // Only StringText content is measured; other text makes the bounds unknown.
            if (!(text.content instanceof StringText))
                return false;

            // Text spans 1 px left of its offset to width + 2 px right, and 1 px above to 10 px
            // below.
            expandQuad(mat, text.offsetX - 1.0f, text.offsetY - 1.0f,
                    text.offsetX + text.contentWidth() + 2.0f, text.offsetY + 10.0f, box);
            return true;
        }
        return false;
    }

    /**
     * All four corners are transformed, so rotated or sheared transforms are still fully bounded.
     */
    private static void expandQuad(Matrix3x2f mat, float x0, float y0, float x1, float y1, float[] box) {
        expandPoint(mat, x0, y0, box);
        expandPoint(mat, x1, y0, box);
        expandPoint(mat, x0, y1, box);
        expandPoint(mat, x1, y1, box);
    }

    private static void expandPoint(Matrix3x2f mat, float x, float y, float[] box) {
        // Applies the 3x2 affine. With scale 2 and translation (10, 0), the point (3, 4) maps to
        // (16, 8).
        float tx = mat.m00() * x + mat.m10() * y + mat.m20();
        float ty = mat.m01() * x + mat.m11() * y + mat.m21();

        box[0] = Math.min(box[0], tx);
        box[1] = Math.min(box[1], ty);
        box[2] = Math.max(box[2], tx);
        box[3] = Math.max(box[3], ty);
    }

    public long getGeneration() {
        return generation;
    }

    /**
     * Returns the live list; changes to it bypass the parallel z index and bounds lists.
     */
    public List<AbstractLayoutElement> getElements() {
        return elements;
    }

    public int getZIndex(int ind) {
        return zIndices.getInt(ind);
    }

    /**
     * Resets the animation probe and points it at the given collector for one element's draw.
     */
    public ISceneCollector wrapCollector(ISceneCollector delegate) {
        // A single probe is shared, so each wrapCollector call must be paired with
        // updateAnimationState before the next element is wrapped.
        animationProbe.delegate = delegate;
        animationProbe.animated = false;
        animationProbe.drawCount = 0;
        animationProbe.evaluations = ChromaMode.getEvaluations();
        return animationProbe;
    }

    /**
     * Settles the probe after an element's draw: an element that drew animated content, or
     * nothing at all, is kept out of the cache; any other element becomes eligible again.
     */
    public void updateAnimationState(AbstractLayoutElement element) {
        // Any ChromaMode evaluation during the draw counts as animation, as does an AlphaKey brush
        // seen by the probe.
        boolean animates = animationProbe.animated
                || ChromaMode.getEvaluations() != animationProbe.evaluations;
        boolean drewNothing = animationProbe.drawCount == 0;
        // Dropping the delegate stops the probe from forwarding after this element.
        animationProbe.delegate = null;
        if (animates || drewNothing)
            animatedElements.add(element);
        else
            animatedElements.remove(element);
    }

    private final AnimationProbe animationProbe = new AnimationProbe();

    private void recordElements(GuiContext drawContext) {
        var renderer = rendererProvider.get();
        versions.clear();
        drawnBounds.clear();
        boundsUnknown = false;

        int size = elements.size();
        for (int ind = 0; ind < size; ind++) {
            var element = elements.get(ind);
            // Start indices let captureBounds measure only this element's records.
            int sceneStart = sceneDatas.size();
            int geometryStart = geometries.size();
            // Each element draws through the probe into recordingCollector, so nothing reaches the
            // screen here; the records are replayed into the layer later.
            GuiContext gui = new GuiContext(drawContext.getVanillaContext(),
                    drawContext.getMatrixStack(), wrapCollector(recordingCollector));
            renderer.renderElement(gui, element, OverlayType.HUD_OVERLAY, zIndices.getInt(ind));
            updateAnimationState(element);

            // The version is taken after drawing; needsRefresh compares it to detect changes.
            versions.add(renderer.getRetainedCost(element));
            captureBounds(sceneStart, geometryStart);
        }

        // The snapshots taken here define what needsRefresh and drawElements compare against.
        generation++;
        cachedElements.clear();
        cachedElements.addAll(elements);

        cachedZIndices.clear();
        cachedZIndices.addAll(zIndices);

        cachedBounds.clear();
        cachedBounds.addAll(elementBounds);

        cachedScreenWidth = WindowInfo.getFramebufferWidth();
        cachedScreenHeight = WindowInfo.getFramebufferHeight();
        // Needs drawnBounds complete and the framebuffer size current.
        computeRects();
        cachedFrame = currentFrame;
        lastRefreshTime = Platform2.millis();
        hasCachedFrame = true;
        // Runs after all draws are recorded, since it scans sceneDatas for item draws.
        collectItemKeys();
    }

    /**
     * Collects the render handles and keys of the recorded item draws, so the replay can tell
     * whether they are ready and whether the items changed.
     */
    private void collectItemKeys() {
        // Rebuilt from scratch on each recording.
        pendingHandles.clear();
        itemKeys.clear();
        hasUnresolvedItems = false;
        // The batcher is fetched lazily on the first non-empty item stack and then kept.
        var batcher = itemBatcher;
        int size = sceneDatas.size();
        for (int ind = 0; ind < size; ind++) {
            var data = sceneDatas.get(ind);

            if (!(data instanceof ItemStackRenderData item)) continue;
            // Skips null stacks and those for which method_7960 returns true.
            if (item.itemStack == null || item.itemStack.method_7960()) continue;
            if (batcher == null)
                batcher = itemBatcher = GuiceServices.getInstance(GuiBatchRenderer.class);

            var handle = batcher.getRectBatch().getAtlas().requestIcon(item.itemStack);

            // Valid handles are kept for the readiness check, keyed by the handle's key or,
            // failing that, by method_7909.
            if (handle.isValid()) {
                pendingHandles.add(handle);

                var key = handle.getKey();
                itemKeys.add(key != null ? key : item.itemStack.method_7909());
            } else {
                // An invalid handle makes the whole recording count as unready, but its
                // method_7909 result still goes into the key list, so the comparison stays
                // positional.
                hasUnresolvedItems = true;
                itemKeys.add(item.itemStack.method_7909());
            }
        }
    }

    /**
     * Compares with the keys of the previous call and then stores the current ones, so each call
     * consumes the last result; replayScene calls it once per replay.
     */
    private boolean itemsUnchanged() {
        boolean same = previousItemKeys.equals(itemKeys);
        previousItemKeys.clear();
        previousItemKeys.addAll(itemKeys);
        return same;
    }

    /**
     * Unresolved items count as unready without checking the handles.
     */
    private boolean hasUnreadyHandles() {
        if (hasUnresolvedItems)
            return true;

        int size = pendingHandles.size();
        for (int ind = 0; ind < size; ind++) {
            if (!pendingHandles.get(ind).isReady())
                return true;
        }

        return false;
    }

    /**
     * Replays the recorded scene into the refresh pass's collector and marks the cache valid.
     */
    @ProfileMethod
    private void replayScene(ComponentHolder2 context, RenderBackend commands, ISceneCollector collector) {
        // Nothing was recorded this frame, so the layer is not trusted.
        if (!hasCachedFrame) {
            cacheValid = false;
            return;
        }

        boolean unready = hasUnreadyHandles();
        boolean sameItems = itemsUnchanged();
        // With the items unchanged and still unready, the count goes up 1, 2, … and deferRefresh
        // stays true through 8. At 9 the forced refresh stops. Changed items restart the count at
        // 1.
        if (!unready || !sameItems)
            unreadyFrames = 0;
        unreadyFrames = unready ? unreadyFrames + 1 : 0;
        deferRefresh = unready && unreadyFrames <= maxUnreadyFrames;
        // Consumed here, so the next recording starts its readiness state fresh.
        pendingHandles.clear();
        itemKeys.clear();
        hasUnresolvedItems = false;

        // Records go to the pass's collector in the order recorded: scene records first, then
        // geometry.
        int size = sceneDatas.size();
        for (int ind = 0; ind < size; ind++) {
            collector.submit(sceneDatas.get(ind));
        }
        size = geometries.size();
        for (int ind = 0; ind < size; ind++) {
            collector.submitGeometry(geometries.get(ind));
        }

        RenderPassStats.setCurrentPass("hudLayer");
        try {
            // A batching collector draws the submitted scene right away.
            if (collector instanceof SceneBatcher batching) {
                batching.render(commands);
                batching.reset();
            }
        } finally {
            RenderPassStats.setCurrentPass("untagged");
        }

        // The records are dropped after replay; the next refresh records them again.
        sceneDatas.clear();
        geometries.clear();
        cacheValid = true;
    }
}
