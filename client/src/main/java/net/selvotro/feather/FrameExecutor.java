/*
 * Runs one frame of rendering as an ordered series of render phases, fed by the game's frame and
 * world-render events through executePhase. FRAME_START snapshots the main target size, samples
 * the optional profilers and Tracy plots, and builds or reuses a render graph. World and GUI
 * phases are checked for order and matrix-stack type, then either handled by the graph alone or
 * dispatched to phase listeners and the pass registry before the graph executes them. FRAME_END
 * records spike data, flushes per-frame stats and drops the graph. The frameStarted, frameEnded,
 * lastPhase and frameAborted fields carry the rule that every frame opens with FRAME_START and
 * closes with FRAME_END.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.IMatrixStack;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

@ProfileClass
@Singleton
public final class FrameExecutor implements Marker4 {
    /**
     * Assertion helper through which the phase-order, matrix-stack and pose-stack checks report
     * their failures.
     */
    private static final FeatherAssert checker = Assertions.forName("FFrameExecutor");
    /**
     * Resolved once for the class; get() may yield null, and both executePhaseInternal and
     * canExecuteInGraph check for that before use.
     */
    private static final Provider<SceneRectBatcher> handoffProvider = GuiceServices.getProvider(SceneRectBatcher.class);
    // Tracy zone color for phase zones
    private static final int tracyColor = 0x4A90D9;
    private final FrameResolver globalUniforms;
    /**
     * Wraps the injected ValueHandler; it is evicted on resize, cleared at every FRAME_END and
     * shared with both the graph builder and the pass registry.
     */
    private final RenderGraphResourcePool lifetime;
    private final PhaseSceneQueue sceneStorage;
    private final Provider<MinecraftGuiRenderManager> guiRenderManager;
    private final RenderGraphBuilder2 graphBuilder;
    /**
     * Cleared by markDestroyed and trimmed with evictIdle at the end of each frame.
     */
    private final OutputViewCache resourceList = new OutputViewCache();
    /**
     * Given the injected override context in the constructor; supplies the main color and depth
     * textures used as the graph cache key and the per-phase target sets used while building a
     * graph.
     */
    private final RdgContextManager attachmentSet = new RdgContextManager();
    private final FeatureManager passRegistry = new FeatureManager();
    /**
     * Bracketed by beginFrame at FRAME_START and endFrame at FRAME_END.
     */
    private final PassTimingTracker resourceSet = new PassTimingTracker();
    /**
     * True in dev mode, when Tracy is active, or in benchmark mode; it decides whether
     * frameProfiler and phaseRecorder exist and stops disableFrameProfiler from clearing the
     * profiler.
     */
    private final boolean profilingEnabled;
    @Nullable
    private volatile FrameTimeMonitor frameProfiler;
    @Nullable
    private final PhaseTimer phaseTimer;
    @Nullable
    private final GarbageCollectionMonitor gcMonitor;
    @Nullable
    private final FrameTiming2 phaseRecorder;
    /**
     * Only created when frame plots are enabled; fed the last frame time at each FRAME_END.
     */
    @Nullable
    private final FrameTimeSampler statsRecorder;
    // Tracy plot IDs — registered once on the first frame with frame plots enabled
    private long gcPauseId = -1L;
    private long gcCollectionsId = -1L;
    private long gcPercentId = -1L;
    private long heapUsedId = -1L;
    private long entitiesId = -1L;
    private long packetsId = -1L;
    /**
     * Counts frames between heap samples; it resets to 0 each time it reaches 30.
     */
    private int memorySampleCounter = 0;
    private boolean statsRegistered = false;
    // Reusable spike message builder
    private final StringBuilder spikeBuilder = new StringBuilder(256);
    /**
     * Starts at __RENDER_GRAPH_START, which checkPhaseOrder accepts before any phase; afterwards
     * it holds the last phase run, including phases handled by the graph fast path.
     */
    private RenderPhase lastPhase = RenderPhase.__RENDER_GRAPH_START;
    /**
     * Only set while the normal dispatch path of executePhaseInternal runs a phase.
     */
    private RenderPhase currentPhase = RenderPhase.INVALID_PHASE;
    /**
     * frameStarted and frameEnded are only toggled by checkPhaseOrder; frameEnded starts true so
     * the very first FRAME_START passes the "hasn't ended" check.
     */
    private boolean frameStarted = false;
    private boolean frameEnded = true;
    /**
     * Set at FRAME_START when rendering is inactive, by abortFrame, or by a mid-frame resize;
     * cleared only at FRAME_END.
     */
    private boolean frameAborted = false;
    /**
     * Built at FRAME_START and nulled at FRAME_END; it is also null for a frame started with
     * rendering inactive, where frameAborted keeps later phases from reaching it.
     */
    private RenderGraph currentGraph;
    @Nullable
    private class_276 mainTarget;
    private boolean vanillaGuiDraw;
    /**
     * Width and height of the main target at FRAME_START; hasRenderTargetResized compares against
     * these.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;
    /**
     * Once set, executePhase returns immediately, so no phase or listener runs afterwards.
     */
    private volatile boolean destroyed = false;
    private int frameCount = 0;
    /**
     * Cleared and refilled by every buildRenderGraph; its current contents are also what cached
     * signatures are matched against.
     */
    private final PhasedPipelineRunner phaseGroup = new PhasedPipelineRunner();
    private final RenderPass2<Void> worldPhaseAction = new WorldPassTask();
    private final RenderPass2<Void> guiPhaseAction = new GuiDepthPass(passRegistry);
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FFrameExecutor");

    /**
     * Only read and written through its accessors in this class.
     */
    private boolean suspended = false;

    /**
     * Set by the after-entities handler when entities are deferred and consumed by the
     * after-translucency handler; reset at frame start.
     */
    private boolean deferredEntities = false;

    /**
     * Makes the unbalanced pose-stack failure report once, while the stack is still restored on
     * every occurrence.
     */
    private boolean poseLeakReported = false;

    /**
     * A copy-on-write list iterates over a snapshot, so listeners may add or remove themselves
     * while executePhase is notifying them.
     */
    private final CopyOnWriteArrayList<Consumer<RenderPhase>> phaseListeners = new CopyOnWriteArrayList<>();

    // Render graph reuse across frames; can be disabled via system property.
    private static final boolean graphReuseEnabled =
        VulkanModDetector.isVulkanModLoaded()
            && !Boolean.getBoolean("wish.vulkanmod.noGraphReuse");

    /**
     * Maximum number of cached graphs; the list is sized one larger because a new entry is
     * inserted before the oldest is removed.
     */
    private static final int graphCacheSize = 4;

    private final ArrayList<GraphCacheEntry> graphCache = new ArrayList<>(graphCacheSize + 1);

    /**
     * Filled by getMainTargetTextures; slot 0 is read as the color texture and slot 1 as the depth
     * texture.
     */
    private final RhiTexture[] reuseTextures = new RhiTexture[2];

    /**
     * When false, executePhaseInternal never tries the graph-only fast path.
     */
    private static final boolean useRenderGraph = VulkanModDetector.isVulkanModLoaded();

    // Cached render graph keyed by the main color/depth textures and the pipeline signature.
    static final class GraphCacheEntry {
        /**
         * Both textures are compared by reference in findReusableGraph, so a recreated texture
         * object misses the cache even if it has the same size.
         */
        final RhiTexture colorTexture;
        final RhiTexture depthTexture;
        final PhasedPipelineRunner.PipelineSignature signature;
        final RenderGraph graph;

        GraphCacheEntry(RhiTexture color, RhiTexture depth,
                        PhasedPipelineRunner.PipelineSignature signature,
                        RenderGraph graph) {
            this.colorTexture = color;
            this.depthTexture = depth;
            this.signature = signature;
            this.graph = graph;
        }
    }

    public OutputViewCache getOutputViewCache() {
        return resourceList;
    }

    /**
     * Only the first call in a frame logs; later phases of the frame return early and world events
     * are skipped until FRAME_END clears the flag.
     */
    public void abortFrame(String reason) {
        if (frameAborted) {
            return;
        }
        logger.warn("Aborting remaining phases of current frame: {}", reason);
        frameAborted = true;
    }

    public boolean isFrameAborted() {
        return frameAborted;
    }

    /**
     * After this, executePhase ignores every phase and the output view cache is emptied.
     */
    public void markDestroyed() {
        this.destroyed = true;
        this.resourceList.clear();
    }

    /**
     * The resource pool is created before the graph builder, which receives it, and listeners are
     * registered last, after every field they read has been assigned.
     */
    @Inject
    public FrameExecutor(FrameResolver globalUniformDataManager,
                         ValueHandler lifetimeManager,
                         PhaseSceneQueue defaultSceneStorage,
                         Provider<MinecraftGuiRenderManager> minecraftGuiRenderManager,
                         ColorDepthTargets worldPhaseAttachmentOverride) {
        this.globalUniforms = globalUniformDataManager;
        this.lifetime = new RenderGraphResourcePool(lifetimeManager);
        // Evict unused transient resources when the screen is resized.
        ResizeListener.RESIZE_LISTENERS.subscribe((width, height) -> this.lifetime.evictExpired());
        this.sceneStorage = defaultSceneStorage;
        this.guiRenderManager = minecraftGuiRenderManager;
        this.graphBuilder = new RenderGraphBuilder2(this.globalUniforms, this.lifetime);
        this.attachmentSet.setOverrideContext(worldPhaseAttachmentOverride);
        // Example: dev off, Tracy off, benchmark on gives profilingActive false and
        // profilingEnabled true, so only frameProfiler and phaseRecorder are created.
        boolean devMode = WishFlags.isDevMode();
        boolean tracyActive = DisableFlags.isEnabled();
        boolean profilingActive = devMode || tracyActive;
        this.profilingEnabled = profilingActive || WishFlags.isBenchmark();
        this.frameProfiler = (this.profilingEnabled)
            ? new FrameTimeMonitor()
            : null;
        this.phaseTimer = (profilingActive)
            ? new PhaseTimer()
            : null;
        this.gcMonitor = (profilingActive)
            ? new GarbageCollectionMonitor()
            : null;
        this.phaseRecorder = (this.profilingEnabled) ? new FrameTiming2() : null;
        // Called even when phaseRecorder is null, so the current FrameTiming2 is cleared when
        // profiling is off.
        FrameTiming2.setCurrent(this.phaseRecorder);
        this.statsRecorder = DisableFlags.framePlotsEnabled
            ? new FrameTimeSampler()
            : null;
        // Register detector with registry
        if (this.frameProfiler != null) {
            DetectorRegistry.setDetector(this.frameProfiler);
        }
        this.registerEventListeners();
    }

    @ProfileMethod
    public FeatureManager getPassRegistry() {
        return this.passRegistry;
    }

    /**
     * True between FRAME_START and FRAME_END, as tracked by checkPhaseOrder.
     */
    public boolean isFrameActive() {
        return this.frameStarted && !this.frameEnded;
    }

    public void setSuspended(boolean value) {
        this.suspended = value;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /**
     * Maps the frame start and pre-render callbacks to FRAME_START and FRAME_END, and the world
     * render events to the four world phases; each world handler first asks
     * shouldSkipWorldRendering.
     */
    private void registerEventListeners() {
        FrameRenderCallback.startEvent.subscribe(() -> {
            // Cleared before FRAME_START so a deferral left over from the previous frame cannot
            // run entities in this one.
            this.deferredEntities = false;
            this.executePhase(RenderPhase.FRAME_START, null);
        });
        FrameRenderCallback.preEvent.subscribe(() -> this.executePhase(RenderPhase.FRAME_END, null));
        RenderEvents.afterSetupEvent.subscribe((ctx) -> {
            if (!this.shouldSkipWorldRendering()) {
                this.runWorldPhase(RenderPhase.WORLD_AFTER_SETUP, ctx);
            }
        });
        RenderEvents.beforeEntitiesEvent.subscribe((ctx) -> {
            if (!this.shouldSkipWorldRendering()) {
                this.runWorldPhase(RenderPhase.WORLD_AFTER_OPAQUE_BLOCKS, ctx);
            }
        });
        RenderEvents.afterEntitiesEvent.subscribe((ctx) -> {
            if (this.shouldSkipWorldRendering()) {
                return;
            }
            // With shouldDeferEntities returning false, the entities phase runs here and the
            // deferred branch of the translucency handler is not taken.
            if (FrameExecutor.shouldDeferEntities()) {
                this.deferredEntities = true;
            } else {
                this.runWorldPhase(RenderPhase.WORLD_AFTER_ENTITIES, ctx);
            }
        });
        RenderEvents.afterTranslucentEvent.subscribe((ctx) -> {
            if (this.shouldSkipWorldRendering()) {
                // Reset even when skipping, so the flag never carries into a later frame.
                this.deferredEntities = false;
                return;
            }
            // The deferred entities phase runs before translucency so the two still arrive in
            // increasing phase order for checkPhaseOrder.
            if (this.deferredEntities) {
                this.deferredEntities = false;
                this.runWorldPhase(RenderPhase.WORLD_AFTER_ENTITIES, ctx);
            }
            this.runWorldPhase(RenderPhase.WORLD_AFTER_TRANSLUCENCY, ctx);
        });
    }

    private static boolean shouldDeferEntities() {
        return false;
    }

    /**
     * Uses a fresh stack when the context has none, records the top entry before the phase, and
     * restores balance in finally so an exception from the phase still unwinds the stack.
     */
    private void runWorldPhase(RenderPhase phase, WorldRenderContext2 ctx) {
        class_4587 matrixStack = ctx.getMatrixStack();
        class_4587 vanillaStack = matrixStack == null
            ? new class_4587()
            : matrixStack;
        class_4587.class_4665 entryPose = vanillaStack.method_23760();
        try {
            this.executePhase(phase, WorldMatrixStack.of(vanillaStack));
        } finally {
            this.checkPoseStackBalance(phase, vanillaStack, entryPose);
        }
    }

    /**
     * Restores the level pose stack if a world phase left it unbalanced and reports the first occurrence.
     */
    private void checkPoseStackBalance(
        RenderPhase phase,
        class_4587 poseStack,
        class_4587.class_4665 entryPose
    ) {
        // Unwinding happens on every leak; only the failure report is limited to the first one.
        boolean unwound = FrameExecutor.unwindPoseStack(poseStack, entryPose);
        if (!unwound) return;
        if (this.poseLeakReported) {
            return;
        }
        this.poseLeakReported = true;
        checker.fail("World phase {} left the level pose stack unbalanced", phase);
    }

    /**
     * Removes entries with method_22909 until the top entry is entryPose by reference or
     * method_67795 reports true, saving each removed entry's two matrices. Returns false when
     * nothing was removed and true otherwise. Example: two extra entries above entryPose are both
     * removed and the stack ends at entryPose; if entryPose is never reached, the saved entries
     * are restored and the method still returns true.
     */
    public static boolean unwindPoseStack(
        class_4587 poseStack,
        class_4587.class_4665 entryPose
    ) {
        List<Matrix4f> leakedModels = null;
        List<Matrix3f> leakedNormals = null;

        // The comparison is by reference, so an entry with equal matrices but a different object
        // still counts as a leak.
        while (poseStack.method_23760() != entryPose && !poseStack.method_67795()) {
            if (leakedModels == null) {
                leakedModels = new ArrayList<>();
                leakedNormals = new ArrayList<>();
            }
            leakedModels.add(new Matrix4f(poseStack.method_23760().method_23761()));
            leakedNormals.add(new Matrix3f(poseStack.method_23760().method_23762()));
            poseStack.method_22909();
        }

        if (leakedModels == null) {
            return false;
        }

        // The entry pose was not reached: push the popped poses back in their original order.
        if (poseStack.method_23760() != entryPose) {
            // Index 0 holds the entry that was on top, so restoring from the last index upward
            // rebuilds the stack bottom to top.
            for (int i = leakedModels.size() - 1; i >= 0; i--) {
                poseStack.method_22903();
                poseStack.method_23760().method_23761().set(leakedModels.get(i));
                poseStack.method_23760().method_23762().set(leakedNormals.get(i));
            }
        }
        return true;
    }

    public void addPhaseListener(Consumer<RenderPhase> listener) {
        this.phaseListeners.add(listener);
    }

    public void removePhaseListener(Consumer<RenderPhase> listener) {
        this.phaseListeners.remove(listener);
    }

    /**
     * Listeners are notified before any validation, so they also see phases that
     * executePhaseInternal later ignores or rejects. Any failure is passed to the debug break and
     * rethrown wrapped with the phase name, and the Tracy zone is closed in finally either way.
     */
    public void executePhase(RenderPhase newPhase, @Nullable
    IMatrixStack matrixStack) {
        if (this.destroyed) return;
        // Listeners fire in both Tracy-enabled and no-Tracy modes. The Tracy zone only wraps the phase call below.
        for (Consumer<RenderPhase> listener : this.phaseListeners) {
            listener.accept(newPhase);
        }
        if (DisableFlags.isEnabled()) {
            DisableFlags.beginZone(newPhase.name(), FrameExecutor.tracyColor);
        }
        try {
            if (GlStateShadowValidator.ENABLED) {
                // The second argument is true only at FRAME_START here and only at FRAME_END after
                // the phase.
                GlStateShadowValidator.validate("before " + newPhase, newPhase == RenderPhase.FRAME_START);
            }
            this.executePhaseInternal(newPhase, matrixStack);
            if (GlStateShadowValidator.ENABLED) {
                GlStateShadowValidator.validate("after " + newPhase, newPhase == RenderPhase.FRAME_END);
            }
        } catch (Throwable t) {
            Check.debugBreak(t);
            throw new Check.WishException("FFrameExecutor", String.format("Caught an exception when executing phase %s", newPhase), t);
        } finally {
            if (DisableFlags.isEnabled()) {
                DisableFlags.endZone();
            }
        }
    }

    @ProfileMethod
    private void executePhaseInternal(RenderPhase newPhase, @Nullable
    IMatrixStack matrixStack) {
        // A phase arriving outside a frame is dropped; the warning only appears in dev mode.
        if (!this.frameStarted && newPhase != RenderPhase.FRAME_START) {
            if (WishFlags.isDevMode()) logger.warn("Trying to execute {} outside of the frame bounds", newPhase);
            return;
        }
        // Phases at or after NON_EXECUTABLE_PHASES_START may only run inside the render graph, so
        // calling them here throws.
        if (newPhase.greaterOrEqualThan(RenderPhase.NON_EXECUTABLE_PHASES_START)) {
            throw new IllegalStateException("Cannot execute phase " + newPhase + " directly. It is a non-executable phase. Use the render graph to execute it.");
        }
        // Runs before the FRAME_START and FRAME_END branches because it is what updates
        // frameStarted and frameEnded.
        this.checkPhaseOrder(newPhase);
        if (newPhase == RenderPhase.FRAME_START) {
            boolean disableRendering = !VulkanModIntegration.isWishRenderingActive();
            // Assigned rather than just set, so an abort left over from a previous frame does not
            // carry over.
            this.frameAborted = disableRendering;
            class_276 mainRenderTarget = MinecraftHelper.getMainRenderTarget();
            this.mainTarget = mainRenderTarget;
            this.targetWidth = mainRenderTarget.field_1482;
            this.targetHeight = mainRenderTarget.field_1481;
            if (this.frameProfiler != null) {
                this.frameProfiler.tick();
            }
            if (this.phaseTimer != null) {
                this.phaseTimer.swapBuffers();
            }
            if (this.gcMonitor != null) {
                this.gcMonitor.update();
            }
            // Tracy plots, registered once on the first frame.
            if (DisableFlags.framePlotsEnabled) {
                if (!this.statsRegistered) {
                    this.gcPauseId = DisableFlags.registerPlot("GC Pause (ms)", 0,
                        false, true, 0xFFAA00);
                    this.gcCollectionsId = DisableFlags.registerPlot("GC Collections", 0,
                        true, false, 0xFF6600);
                    this.gcPercentId = DisableFlags.registerPlot("GC % of Frame", 2,
                        false, true, 0xFF4444);
                    this.heapUsedId = DisableFlags.registerPlot("Java Heap Used", 1,
                        false, true, 0x4488FF);
                    this.entitiesId = DisableFlags.registerPlot("Entities", 0,
                        true, false, 0x44CC88);
                    this.packetsId = DisableFlags.registerPlot("Packets", 0,
                        true, false, 0x8888FF);
                    this.statsRegistered = true;
                }
                if (this.gcMonitor != null && this.frameProfiler != null) {
                    float gcMs = this.gcMonitor.getCollectionTimeDelta();
                    float frameMs = this.frameProfiler.getLastFrameMs();
                    DisableFlags.plotValueFloat(this.gcPauseId, gcMs);
                    DisableFlags.plotValueInt(this.gcCollectionsId, (int) this.gcMonitor.getCollectionCountDelta());
                    // Example: 4 ms of GC in a 16 ms frame plots 25%; a zero frame time plots 0
                    // instead of dividing by zero.
                    float gcPct = frameMs > 0 ? (gcMs / frameMs) * 100.0f : 0.0f;
                    DisableFlags.plotValueFloat(this.gcPercentId, gcPct);
                }
                class_638 level = class_310.method_1551().field_1687;
                DisableFlags.plotValueInt(this.entitiesId, level != null ? level.method_18120() : 0);
                // Read and reset the packet counter in one step.
                DisableFlags.plotValueInt(this.packetsId, IdCounter.counter.getAndSet(0));
                // Heap plot throttled to every 30 frames
                this.memorySampleCounter++;
                // Every 30th frame samples total minus free memory, clamped to Integer.MAX_VALUE
                // because the plot takes an int.
                if (this.memorySampleCounter >= 30) {
                    this.memorySampleCounter = 0;
                    Runtime rt = Runtime.getRuntime();
                    long usedBytes = rt.totalMemory() - rt.freeMemory();
                    DisableFlags.plotValueInt(this.heapUsedId, (int) Math.min(usedBytes, Integer.MAX_VALUE));
                }
            }
            // Uniforms, stats, timings and scene storage are reset before the graph is built, and
            // the pass registry is flushed only after buildRenderGraph has processed it.
            this.globalUniforms.flush();
            RenderGraphStats.resetAndSnapshot();
            this.resourceSet.beginFrame();
            this.sceneStorage.clear();
            this.currentGraph = disableRendering
                ? null
                : this.buildRenderGraph();
            this.passRegistry.flush();
            DebugFlags.getInstance().waitIdle();
            this.lastPhase = RenderPhase.FRAME_START;
            return;
        }
        if (newPhase == RenderPhase.FRAME_END) {
            if (this.statsRecorder != null && this.frameProfiler != null) {
                this.statsRecorder.start();
                this.statsRecorder.record(this.frameProfiler.getLastFrameMs());
            }

            // If spike was detected this frame, enhance the last event with correlation data
            if (this.frameProfiler != null && this.frameProfiler.isSpiking() && this.phaseTimer != null && this.gcMonitor != null) {
                FrameSample[] recentEvents = this.frameProfiler.getRecentEvents(1);
                if (recentEvents.length > 0) {
                    FrameSample lastEvent = recentEvents[0];
                    RenderPhase slowestPhase = this.phaseTimer.getSlowestPhase();
                    long slowestPhaseNanos = this.phaseTimer.getMaxDuration();
                    boolean gcCollected = this.gcMonitor.hasCollected();
                    long gcCountDelta = this.gcMonitor.getCollectionCountDelta();
                    long gcTimeDeltaMs = this.gcMonitor.getCollectionTimeDelta();

                    this.frameProfiler.replaceLastEvent(
                        new GcCorrelatedProfile(
                            lastEvent,
                            slowestPhase,
                            slowestPhaseNanos,
                            gcCollected,
                            gcCountDelta,
                            gcTimeDeltaMs
                        )
                    );
                }
            }

            // Annotate the Tracy zone with the spike details
            if (this.frameProfiler != null && this.frameProfiler.isSpiking() && DisableFlags.isEnabled()) {
                FrameSample[] recentEvents = this.frameProfiler.getRecentEvents(1);
                if (recentEvents.length > 0) {
                    FrameSample lastEvent = recentEvents[0];
                    StringBuilder sb = this.spikeBuilder;
                    sb.setLength(0);
                    sb.append("SPIKE: ");
                    sb.append(String.format("%.1fms (%.1fx avg)",
                        lastEvent.frameTimeNanos / 1_000_000.0f,
                        lastEvent.severityMultiplier));
                    if (lastEvent instanceof GcCorrelatedProfile detailed) {
                        if (this.phaseTimer != null) {
                            // With a phase timer, up to eight phase durations are listed;
                            // otherwise only the recorded slowest phase is.
                            FrameExecutor.appendPhaseDurations(sb, this.phaseTimer.getDurations());
                        } else if (detailed.slowestPhase != null) {
                            sb.append(" | phase=").append(detailed.slowestPhase.name());
                            sb.append(String.format(" (%.1fms)", detailed.slowestPhaseNanos / 1_000_000.0f));
                        }
                        if (detailed.gcCorrelated) {
                            sb.append(String.format(" | GC: %d collections, %dms",
                                detailed.gcDeltaCount, detailed.gcDeltaTimeMs));
                        }
                    }
                    DisableFlags.emitZoneText(sb.toString());
                    DisableFlags.emitZoneColor(0xFF4040);
                }
            }

            // Per-frame state is torn down here: stats are flushed, transient resources cleared,
            // the graph dropped and any abort lifted, so the next FRAME_START begins clean.
            this.passRegistry.finish();
            this.resourceSet.endFrame();
            if (this.phaseRecorder != null) {
                this.phaseRecorder.endFrame();
            }
            RenderPassStats.flushStats();
            TextureCache2.flush();
            FrameStats.flush();
            ProfilingCounters.publishCounters();
            FrameStats2.endFrame();
            RenderStats2.endFrame();
            this.lifetime.clear();
            this.resourceList.evictIdle();
            this.lastPhase = RenderPhase.FRAME_END;
            this.currentGraph = null;
            this.frameAborted = false;
            DebugFlags.getInstance().flush();
            ProfileService.createDefault().open();
            this.frameCount++;
            return;
        }
        // World phases need an IWorldMatrixStack and GUI phases a ZLayerMatrixStack; a mismatch is
        // reported and the phase skipped.
        if (!this.validateMatrixStack(newPhase, matrixStack)) {
            return;
        }
        if (this.frameAborted) return;
        // Compares against the size captured at FRAME_START; a change aborts every remaining phase
        // of this frame.
        if (hasRenderTargetResized()) {
            logger.warn("Render target resized mid-frame (from {}x{} to current size). Aborting remaining phases.", this.targetWidth, this.targetHeight);
            this.frameAborted = true;
            return;
        }
        if (this.frameAborted) return;
        // If the prebuilt render graph can run this phase directly, skip external dispatch.
        if (FrameExecutor.useRenderGraph && this.canExecuteInGraph(newPhase)) {
            this.lastPhase = newPhase;
            return;
        }
        this.currentPhase = newPhase;
        if (this.phaseTimer != null) {
            this.phaseTimer.startPhase(newPhase);
        }
        if (this.phaseRecorder != null) {
            this.phaseRecorder.setGuiPhase(newPhase.isGuiPhase());
        }
        // Order matters here: uniforms are resolved, the context is built, listeners run,
        // registered passes run, the handoff is notified, and only then does the graph execute the
        // phase.
        GlobalUniformData globalData = this.globalUniforms.resolve(newPhase);
        ComponentHolder2 phaseCtx = this.createPhaseContext(newPhase, globalData, matrixStack);
        this.dispatchToExecutor(phaseCtx);
        this.passRegistry.runPhase(newPhase, phaseCtx);
        SceneRectBatcher handoffImpl = handoffProvider.get();
        if (handoffImpl != null) {
            handoffImpl.onGuiStart(newPhase);
        }

        this.currentGraph.execute(phaseCtx);

        if (this.phaseTimer != null) {
            this.phaseTimer.endPhase(newPhase);
        }
        // Taken from the context rather than newPhase, so whatever phase the context reports after
        // execution becomes lastPhase.
        this.lastPhase = phaseCtx.getRenderPhase();
        this.currentPhase = RenderPhase.INVALID_PHASE;
    }

    private boolean validateMatrixStack(RenderPhase newPhase, @Nullable
    IMatrixStack matrixStack) {
        if (newPhase.withinWorld()) {
            if (matrixStack == null) {
                checker.fail("matrixStack == null");
                return false;
            }
            if (!(matrixStack instanceof IWorldMatrixStack)) {
                checker.fail("matrixStack is not IWorldMatrixStack");
                return false;
            }
        }
        if (newPhase.withinGui()) {
            if (matrixStack == null) {
                checker.fail("matrixStack == null");
                return false;
            }
            if (!(matrixStack instanceof ZLayerMatrixStack)) {
                checker.fail("matrixStack is not IGuiMatrixStack");
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for an entry whose textures are the same objects and whose signature matches the
     * pipeline now queued in phaseGroup. A hit at index 2 is moved to index 0, shifting the others
     * down, so the least recently used entry stays last.
     */
    @Nullable
    private RenderGraph findReusableGraph(RhiTexture colorTextureView, RhiTexture depthTextureView) {
        int cacheSize = this.graphCache.size();
        for (int i = 0; i < cacheSize; i++) {
            GraphCacheEntry entry = this.graphCache.get(i);
            if (entry.colorTexture == colorTextureView
                    && entry.depthTexture == depthTextureView
                    && this.phaseGroup.matchesSignature(entry.signature)) {
                if (i > 0) {
                    // Move to front (LRU).
                    this.graphCache.remove(i);
                    this.graphCache.add(0, entry);
                }
                return entry.graph;
            }
        }
        return null;
    }

    /**
     * Queues the world phases (skipped while voice chat is active) and the GUI phases, lets the
     * pass registry add its work, then reuses a cached graph when the target textures and
     * signature match, or builds one phase by phase.
     */
    @ProfileMethod
    private RenderGraph buildRenderGraph() {
        this.phaseGroup.clear();
        if (!VoiceStatusHelper.isVoiceChatActive()) {
            RenderPhase[] renderPhaseArray = RenderPhase.worldPhases();
            for (RenderPhase phase : renderPhaseArray) {
                this.phaseGroup.enqueue(phase, this.worldPhaseAction);
            }
        }
        RenderPhase[] renderPhaseArray = RenderPhase.guiPhases();
        for (RenderPhase phase : renderPhaseArray) {
            this.phaseGroup.enqueue(phase, this.guiPhaseAction);
        }
        this.passRegistry.process(this.phaseGroup, this.lifetime);

        // Null when reuse is off; a null here also means no signature is computed and nothing is
        // cached.
        RhiTexture[] currentTargets = FrameExecutor.graphReuseEnabled
            ? this.attachmentSet.getMainTargetTextures(this.reuseTextures)
            : null;

        // Only compute the signature when graph reuse is possible; it is also used to store the new graph.
        PhasedPipelineRunner.PipelineSignature computedSignature = null;
        if (currentTargets != null) {
            RenderGraph cached = this.findReusableGraph(currentTargets[0], currentTargets[1]);
            if (cached != null) {
                // A cache hit returns before the builder is reset or any phase is replayed.
                return this.graphBuilder.buildGraphWith(cached);
            }
            computedSignature = this.phaseGroup.createSignature();
        }

        // Passes true only when the new graph is about to be cached.
        this.graphBuilder.resetKeeping(computedSignature != null);
        Set<RenderPhase> set = this.phaseGroup.getPhases();
        for (RenderPhase phase : set) {
            RenderTargetSet frameCtx = this.attachmentSet.buildFrameContext(this.graphBuilder, phase);
            this.graphBuilder.startPhase(phase, frameCtx);
            this.phaseGroup.execute(this.graphBuilder, phase);
            this.graphBuilder.flush();
        }
        RenderGraph graph = this.graphBuilder.buildGraph();

        // Cache the newly-built graph for future frames.
        if (computedSignature != null) {
            // Example: with four entries cached, the new one goes to index 0 and the entry pushed
            // to index 4, the least recently used, is removed.
            this.graphCache.add(0, new GraphCacheEntry(
                currentTargets[0], currentTargets[1], computedSignature, graph));
            if (this.graphCache.size() > FrameExecutor.graphCacheSize) {
                this.graphCache.remove(FrameExecutor.graphCacheSize);
            }
        }

        return graph;
    }

    /**
     * World phases get their matrix stack registered as IWorldMatrixStack, GUI phases get a
     * GuiContext, and WORLD_END and COMPOSITE_END get no extras. Registered values are suppliers,
     * so the GuiContext reads the current render graph's frame resources only when it is
     * requested. Any other phase is reported and returns a bare context.
     */
    private ComponentHolder2 createPhaseContext(RenderPhase newPhase, GlobalUniformData globalUniformData, @Nullable
    IMatrixStack matrixStack) {
        ComponentHolder2 result = new ComponentHolder2(this, newPhase, globalUniformData);
        if (newPhase.withinWorld()) {
            checker.notNull(matrixStack, "matrixStack == null");
            result.register(IWorldMatrixStack.class, () -> (IWorldMatrixStack) matrixStack);
            return result;
        }
        else if (newPhase == RenderPhase.WORLD_END) {
            return result;
        }
        else if (newPhase.withinGui()) {
            checker.notNull(matrixStack, "matrixStack == null");
            ZLayerMatrixStack guiMatrixStack = (ZLayerMatrixStack) matrixStack;
            result.register(GuiContext.class, () -> new GuiContext(((GraphicsMatrixStack) guiMatrixStack).asVanilla(), guiMatrixStack, this.getRenderGraph().getFrameResources()));
            return result;
        }
        else if (newPhase == RenderPhase.COMPOSITE_END) {
            return result;
        }
        checker.fail("Not supported {}", newPhase);
        return result;
    }

    // Appends " | phases: NAME x.xms, ..." for up to 8 phases of at least 0.5ms, longest first.
    private static void appendPhaseDurations(StringBuilder sb, Object2LongOpenHashMap<RenderPhase> durations) {
        // The entries are copied into a list so they can be sorted; the map itself is left
        // unchanged.
        List<Object2LongMap.Entry<RenderPhase>> entries = new ArrayList<>(durations.object2LongEntrySet());
        entries.sort((a, b) -> Long.compare(b.getLongValue(), a.getLongValue()));

        int wrote = 0;
        for (Object2LongMap.Entry<RenderPhase> entry : entries) {
            // Example: durations of 2,300,000 and 1,200,000 ns give " | phases: A 2.3ms, B 1.2ms",
            // and the first entry under 500,000 ns ends the loop.
            if (entry.getLongValue() < 500_000L) break; // 0.5ms threshold, entries are sorted descending
            if (wrote == 8) break;
            sb.append(wrote == 0 ? " | phases: " : ", ");
            sb.append(entry.getKey().name());
            sb.append(String.format(" %.1fms", entry.getLongValue() / 1_000_000.0f));
            wrote++;
        }
    }

    /**
     * Checks if a phase can be run by the current render graph alone,
     * skipping subscriber dispatch and pass registry walks.
     */
    private boolean canExecuteInGraph(RenderPhase phase) {
        // Profiling needs per-phase timing, so either recorder forces the normal path.
        if (this.phaseTimer != null || this.phaseRecorder != null) return false;
        // Phases with executor listeners must go through the normal dispatch path.
        if (Events3.hasListeners(FrameExecutor.getExecutorKey(phase))) return false;
        // Phases with registered passes must run externally.
        if (this.passRegistry.supportsPhase(phase)) return false;
        SceneRectBatcher handoff = handoffProvider.get();
        if (handoff != null && handoff.isDeferredFor(phase)) return false;
        // The final call is made on the graph itself; when it returns true the caller counts the
        // phase as done.
        return this.currentGraph.executePhase(phase);
    }

    /**
     * Uses the same case list as dispatchToExecutor, so hasListeners checks the event that
     * dispatch would fire; the two switches must stay in step.
     */
    private static Subscribable<Events3.Listener> getExecutorKey(RenderPhase phase) {
        return switch (phase) {
            case WORLD_AFTER_SETUP -> Events3.worldAfterSetup;
            case WORLD_AFTER_OPAQUE_BLOCKS -> Events3.worldAfterOpaqueBlocks;
            case WORLD_AFTER_ENTITIES -> Events3.worldAfterEntities;
            case WORLD_AFTER_TRANSLUCENCY -> Events3.worldAfterTranslucency;
            case WORLD_END -> Events3.worldEnd;
            case COMPOSITE_END -> Events3.compositeEnd;
            case GUI_START -> Events3.guiStart;
            case GUI_BEFORE_PRE_BLUR -> Events3.guiBeforePreBlur;
            case GUI_BEFORE_POST_BLUR -> Events3.guiBeforePostBlur;
            case GUI_INVENTORY_PLAYER_PIP -> Events3.guiInventoryPlayerPip;
            case GUI_END -> Events3.guiEnd;
            default -> Events3.fallbackPhase;
        };
    }

    /**
     * Phases without their own case go to the fallback event.
     */
    private void dispatchToExecutor(ComponentHolder2 context) {
        switch (context.getRenderPhase()) {
            case WORLD_AFTER_SETUP -> Events3.worldAfterSetup.getListener().execute(context);
            case WORLD_AFTER_OPAQUE_BLOCKS -> Events3.worldAfterOpaqueBlocks.getListener().execute(context);
            case WORLD_AFTER_ENTITIES -> Events3.worldAfterEntities.getListener().execute(context);
            case WORLD_AFTER_TRANSLUCENCY -> Events3.worldAfterTranslucency.getListener().execute(context);
            case WORLD_END -> Events3.worldEnd.getListener().execute(context);
            case COMPOSITE_END -> Events3.compositeEnd.getListener().execute(context);
            case GUI_START -> Events3.guiStart.getListener().execute(context);
            case GUI_BEFORE_PRE_BLUR -> Events3.guiBeforePreBlur.getListener().execute(context);
            case GUI_BEFORE_POST_BLUR -> Events3.guiBeforePostBlur.getListener().execute(context);
            case GUI_INVENTORY_PLAYER_PIP -> Events3.guiInventoryPlayerPip.getListener().execute(context);
            case GUI_END -> Events3.guiEnd.getListener().execute(context);
            default -> Events3.fallbackPhase.getListener().execute(context);
        }
    }

    /**
     * FRAME_START and FRAME_END only toggle the frame flags, reporting a start without an end or
     * the reverse. Other phases pass if they allow out-of-order execution, come after lastPhase,
     * or follow the initial __RENDER_GRAPH_START. Otherwise the check only passes when either the
     * new or the previous phase is COMPOSITE_END. Example: WORLD_AFTER_SETUP after
     * WORLD_AFTER_ENTITIES is reported.
     */
    private void checkPhaseOrder(RenderPhase newPhase) {
        if (newPhase == RenderPhase.FRAME_START) {
            if (!this.frameEnded) {
                checker.fail("Starting a frame that hasn't ended");
            }
            this.frameStarted = true;
            this.frameEnded = false;
            return;
        }
        if (newPhase == RenderPhase.FRAME_END) {
            if (!this.frameStarted) {
                checker.fail("Ending a frame that hasn't started");
            }
            this.frameEnded = true;
            this.frameStarted = false;
            return;
        }
        if (newPhase.allowsOutOfOrderExecution()) {
            return;
        }
        if (newPhase.greaterThan(this.lastPhase)) {
            return;
        }
        if (this.lastPhase == RenderPhase.__RENDER_GRAPH_START) {
            return;
        }
        checker.that(RenderPhase.COMPOSITE_END == newPhase || this.lastPhase == RenderPhase.COMPOSITE_END, "Phase {} is not newer or is the same as the last executed phase {}", newPhase, this.lastPhase);
    }

    /**
     * Whether an Iris or OptiFine shadow pass is currently rendering.
     */
    private boolean isExternalRendererActive() {
        // Because && binds tighter than ||, either shadow-pass check alone makes this true.
        return IrisCompat.isIrisPresent() && IrisCompat.IrisApiBridge.isRenderingShadowPass()
            || OptiFineMod.isOptifineDetected() && OptiFineMod.ShadersHooks.isShadowPass.getBooleanValue();
    }

    /**
     * World phases are skipped during an external shadow pass, in an aborted or unstarted frame,
     * with no level loaded, or while one of three specific screen classes is shown.
     */
    private boolean shouldSkipWorldRendering() {
        if (this.isExternalRendererActive()) {
            return true;
        }
        if (this.frameAborted || !this.frameStarted) {
            return true;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // No world to render.
            return true;
        }
        class_437 currentScreen = MinecraftHelper.getCurrentScreen();
        return currentScreen instanceof class_412
            || currentScreen instanceof class_435
            || currentScreen instanceof class_424;
    }

    private boolean hasRenderTargetResized() {
        class_276 target = MinecraftHelper.getMainRenderTarget();
        // Any change in either dimension since FRAME_START counts as a resize.
        return target.field_1482 != this.targetWidth || target.field_1481 != this.targetHeight;
    }

    public boolean isMainTargetCurrent() {
        // Compares by reference, so a recreated target of the same size is not current.
        return MinecraftHelper.getMainRenderTarget() == this.mainTarget;
    }

    public boolean isVanillaGuiDrawing() {
        return this.vanillaGuiDraw;
    }

    public void setVanillaGuiDraw(boolean vanillaGuiDrawValue) {
        this.vanillaGuiDraw = vanillaGuiDrawValue;
    }

    public RenderPhase getLastPhase() {
        return this.lastPhase;
    }

    @Nullable
    public RenderGraph getRenderGraph() {
        return this.currentGraph;
    }

    public FrameResolver getGlobalUniformManager() {
        return this.globalUniforms;
    }

    /** Phase currently being executed by {@link #executePhaseInternal}, or INVALID_PHASE outside the phase body. */
    public @NotNull RenderPhase getCurrentPhase() {
        return this.currentPhase;
    }

    public PassTimingTracker getResourceSet() {
        return this.resourceSet;
    }

    @Nullable
    public FrameTimeMonitor getFrameProfiler() {
        return this.frameProfiler;
    }

    /**
     * Creates the frame profiler on demand and registers it. No-op if already created.
     */
    public FrameTimeMonitor getOrCreateFrameProfiler() {
        FrameTimeMonitor existing = this.frameProfiler;
        if (existing != null) {
            return existing;
        }
        FrameTimeMonitor detector = new FrameTimeMonitor();
        this.frameProfiler = detector;
        DetectorRegistry.setDetector(detector);
        return detector;
    }

    /**
     * Clears the frame profiler unless profiling is always enabled.
     */
    public void disableFrameProfiler() {
        // When profiling is always on, the profiler created in the constructor is kept; otherwise
        // the field and the registry are both cleared.
        if (this.profilingEnabled) return;
        this.frameProfiler = null;
        DetectorRegistry.setDetector(null);
    }

    @Nullable
    public PhaseTimer getPhaseTimer() {
        return this.phaseTimer;
    }

    @Nullable
    public GarbageCollectionMonitor getGcMonitor() {
        return this.gcMonitor;
    }

    public Provider<MinecraftGuiRenderManager> getGuiRenderManagerProvider() {
        return this.guiRenderManager;
    }
}
