/*
 * Drives the per-frame phase sequence. Frame callbacks and four world-render hooks all feed
 * executePhase, which checks phase order and opens and closes frames. For every other phase it
 * builds a RenderStageContext, fires that phase's event, lets the FeatureRegistry see the stage,
 * and hands it to the RenderGraphExecutor. FRAME_START records the main framebuffer size, resets
 * per-frame pools and timers, and rebuilds the graph through collectPasses; FRAME_END finishes
 * recording, clears graph resources and drops the graph. Phases that arrive outside an open frame,
 * GUI phases without GuiGraphics, and phases after a mid-frame resize are skipped without running.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FeatureFlag
@Singleton
public final class FrameExecutor implements CosmeticsTextureProvider {

    private final RenderBackend resourcePool;
    private final RenderGraphResourcePool renderGraphState;
    private final DeferredRenderQueue bufferPool;
    private final Provider<GuiRenderManager> sessionProvider;
    /**
     * Set by collectPasses at each FRAME_START that is not skipped, and set to null at FRAME_END.
     * A frame skipped at its start leaves the value that the previous FRAME_END left.
     */
    private RenderGraphExecutor renderGraph;
    private final RenderGraphSession graphBuilder;
    private final PhaseContextFactory passBuilder = new PhaseContextFactory();
    private final FeatureRegistry commandRecorder = new FeatureRegistry();
    private final PassTimingTracker gpuTimer = new PassTimingTracker();
    /**
     * checkPhaseOrder accepts any phase while this still holds its initial value.
     */
    private RenderPhase lastPhase = RenderPhase.__RENDER_GRAPH_START;
    /**
     * Holds the phase being dispatched and INVALID_PHASE otherwise. It is reset only after
     * renderGraph.executePhase returns normally.
     */
    private RenderPhase pendingPhase = RenderPhase.INVALID_PHASE;

    /**
     * Both flags are flipped only in checkPhaseOrder. frameActive gates runPhase; frameEnded is
     * read only to log a frame that starts twice.
     */
    private boolean frameActive = false;
    private boolean frameEnded = true;

    // When the render target is resized mid-frame, the remaining phases of that frame are skipped.
    private boolean frameAborted = false;
    /**
     * Recorded at a FRAME_START that is not skipped and compared by hasTargetResized before every
     * later phase of the frame. A skipped frame keeps the old values, but frameAborted stops the
     * comparison from being reached.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    /**
     * Cleared and refilled on every collectPasses call.
     */
    private final StagedPassScheduler phaseMap = new StagedPassScheduler();

    private final RenderPass<Void> worldPhaseStep = new WorldRenderPass();
    private final RenderPass<Void> guiPhaseStep = new GuiRenderPass();

    private static final Logger logger = DevLog.getLogger("FFrameExecutor");
    private static final NamedPreconditions phaseLogger = Assertions.assertThat("FFrameExecutor");

    /**
     * Builds the graph session from the backend, the graph resource pool and the framebuffer pool.
     * It registers all hooks during construction, so callbacks can arrive as soon as the instance
     * exists.
     */
    @Inject
    public FrameExecutor(RenderBackend backend, FramebufferPool framebufferPool, ResourceManager resourceManager, DeferredRenderQueue renderQueue, Provider<GuiRenderManager> sessionProvider, FrameContextConfig frameConfig) {
        this.resourcePool = backend;
        this.renderGraphState = new RenderGraphResourcePool(resourceManager);
        this.bufferPool = renderQueue;
        this.sessionProvider = sessionProvider;
        this.graphBuilder = new RenderGraphSession(this.resourcePool, renderGraphState, framebufferPool);
        this.passBuilder.configure(frameConfig);

        registerListeners();
    }

    @MethodMarker
    public FeatureRegistry getCommandRecorder() {
        return commandRecorder;
    }

    /**
     * FrameRenderCallback.START maps to FRAME_START and PRE maps to FRAME_END. Each world hook
     * runs its phase only when canRunWorldPhases returns false; beforeEntitiesEvent maps to
     * WORLD_AFTER_OPAQUE_BLOCKS.
     */
    private void registerListeners() {
        FrameRenderCallback.START.register(() -> executePhase(RenderPhase.FRAME_START));
        FrameRenderCallback.PRE.register(() -> executePhase(RenderPhase.FRAME_END));
        WorldRenderHooks.afterSetupEvent.register(event -> {
            if (!canRunWorldPhases()) {
                executePhase(RenderPhase.WORLD_AFTER_SETUP);
            }
        });
        WorldRenderHooks.beforeEntitiesEvent.register(event -> {
            if (!canRunWorldPhases()) {
                executePhase(RenderPhase.WORLD_AFTER_OPAQUE_BLOCKS);
            }
        });
        WorldRenderHooks.afterEntitiesEvent.register(event -> {
            if (!canRunWorldPhases()) {
                executePhase(RenderPhase.WORLD_AFTER_ENTITIES);
            }
        });
        WorldRenderHooks.afterTranslucentEvent.register(event -> {
            if (!canRunWorldPhases()) {
                executePhase(RenderPhase.WORLD_AFTER_TRANSLUCENCY);
            }
        });
    }

    /**
     * Every Throwable from runPhase, Errors included, goes to Check.debugBreak and is then
     * rethrown as a WishException whose message names the phase.
     */
    @MethodMarker
    public void executePhase(RenderPhase phase) {
        try {
            runPhase(phase);
        } catch (Throwable e) {
            Check.debugBreak(null, e);
            throw new Check.WishException("FFrameExecutor", String.format("Caught an exception when executing phase %s", phase), e);
        }
    }

    @MethodMarker
    private void runPhase(RenderPhase phase) {
        // Before a frame is open, everything except FRAME_START is dropped, and the warning is
        // logged only in development mode. A second FRAME_END returns here, because the first one
        // cleared frameActive.
        if (!frameActive && phase != RenderPhase.FRAME_START) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                logger.warn("Trying to execute {} outside of the frame bounds", phase);
            }
            return;
        }

        // Phases at or above NON_EXECUTABLE_PHASES_START throw here, and executePhase then wraps
        // the exception.
        if (phase.greaterOrEqualThan(RenderPhase.NON_EXECUTABLE_PHASES_START)) {
            throw new IllegalStateException("Cannot execute phase " + phase + " directly. It is a non-executable phase. Use the render graph to execute it.");
        }

        // Must run before the FRAME_START and FRAME_END branches, because it sets frameActive and
        // frameEnded for those two phases.
        checkPhaseOrder(phase);

        if (phase == RenderPhase.FRAME_START) {
            // A skipped frame is marked open but aborted. Later phases pass the frameActive gate
            // and then return at the frameAborted check, so no graph is built and no size is
            // recorded. FRAME_END still runs its full teardown.
            if (Display.shouldSkipFrame()) {
                frameAborted = true;
                frameActive = true;
                frameEnded = false;

                lastPhase = RenderPhase.FRAME_START;
                return;
            }

            frameAborted = false;
            // These dimensions become the baseline that hasTargetResized compares against for the
            // rest of this frame.
            class_276 mainFb = class_310.method_1551().method_1522();
            this.targetWidth = mainFb.field_1482;
            this.targetHeight = mainFb.field_1481;

            // Per-frame pools, stats and timers are reset before collectPasses builds the new
            // graph.
            resourcePool.flush();
            RenderGraphStats.takeSnapshot();
            gpuTimer.beginFrame();
            bufferPool.clear();

            renderGraph = collectPasses();

            // Reset runs after collectPasses, which has already called commandRecorder.prepare.
            commandRecorder.reset();

            lastPhase = RenderPhase.FRAME_START;
            return;
        } else if (phase == RenderPhase.FRAME_END) {
            // Teardown: the recorder finishes, the GPU timer closes the frame, graph resources are
            // cleared, and the graph reference is dropped.
            commandRecorder.finish();
            gpuTimer.endFrame();
            renderGraphState.clear();

            lastPhase = RenderPhase.FRAME_END;
            renderGraph = null;
            frameAborted = false;

            LeakTracker.getInstance().drainQueue();

            return;
        }

        // Only GUI phases can be disabled here; see isPhaseEnabled.
        if (!isPhaseEnabled(phase)) {
            return;
        }

        if (frameAborted) {
            return;
        }

        // Example: if the frame started at 1920x1080 and the window is 1280x720 by
        // WORLD_AFTER_ENTITIES, the warning reports 1920x1080, frameAborted is set, and every
        // later phase returns at the check above until FRAME_END.
        if (hasTargetResized()) {
            logger.warn("Render target resized mid-frame (from {}x{} to current size). Aborting remaining phases.", targetWidth, targetHeight);
            frameAborted = true;
            return;
        }

        // Set for the whole dispatch, so listeners and passes reached from here can read it
        // through getPendingPhase.
        this.pendingPhase = phase;

        RenderStageContext stage = createPhaseContext(phase, resourcePool.createCommandList(phase));
        // Event listeners run first. The FeatureRegistry then sees the same stage, and only after
        // that does the graph execute the phase's passes.
        dispatchPhase(stage);
        this.commandRecorder.onStage(phase, stage);
        renderGraph.executePhase(stage);

        lastPhase = stage.getPhase();
        this.pendingPhase = RenderPhase.INVALID_PHASE;
    }

    /**
     * Non-GUI phases are always enabled. GUI phases depend on hasWorld.
     */
    private boolean isPhaseEnabled(RenderPhase phase) {
        if (phase.withinGui()) {
            return hasWorld(phase);
        }

        return true;
    }

    /**
     * Calls the provider on every check and returns true only when the GuiRenderManager has
     * non-null GuiGraphics.
     */
    private boolean hasWorld(RenderPhase phase) {
        if (this.sessionProvider.get().getGuiGraphics() == null) {
            return false;
        }

        return true;
    }

    /**
     * World phases get worldPhaseStep only when ModDetection.isPrimaryModActive is false; GUI
     * phases always get guiPhaseStep. After commandRecorder.prepare sees the scheduler, each stage
     * is built inside a begin/end bracket with its own context, and build returns the executor.
     */
    @MethodMarker
    private RenderGraphExecutor collectPasses() {
        phaseMap.clear();

        if (!ModDetection.isPrimaryModActive()) {
            for (var phase : RenderPhase.worldPhases()) {
                phaseMap.addPass(phase, worldPhaseStep);
            }
        }

        for (var phase : RenderPhase.guiPhases()) {
            phaseMap.addPass(phase, guiPhaseStep);
        }

        commandRecorder.prepare(phaseMap, renderGraphState);

        graphBuilder.reset();

        for (var phase : phaseMap.getStages()) {
            var frameContext = passBuilder.createContext(graphBuilder, phase);
            graphBuilder.begin(phase, frameContext);
            phaseMap.runStage(graphBuilder, phase);
            graphBuilder.end();
        }

        return graphBuilder.build();
    }

    private RenderStageContext createPhaseContext(RenderPhase phase, GlobalUniformData frameData) {
        var context = new RenderStageContext(this, phase, frameData);
        // Only GUI phases get a HudRenderState factory. It looks up GuiGraphics when called, not now.
        // World phases and WORLD_END get none; other phases except COMPOSITE_END are logged.
        if (!phase.withinWorld() && phase != RenderPhase.WORLD_END) {
            if (phase.withinGui()) {
                // The lambda calls sessionProvider.get() twice and getRenderGraph once, each time
                // the factory is invoked rather than when the context is created.
                context.setRenderStateFactory(() -> new HudRenderState(
                        this.sessionProvider.get().getGuiGraphics(),
                        TransformFactory.wrap(this.sessionProvider.get().getGuiGraphics()),
                        this.getRenderGraph().getSceneCollector()
                ));
            } else if (phase != RenderPhase.COMPOSITE_END) {
                phaseLogger.logFormat("Not supported {}", phase);
            }
        }
        return context;
    }

    /**
     * FRAME_START and FRAME_END never reach this method. Any other executable phase not listed
     * here goes to the FALLBACK event.
     */
    private void dispatchPhase(RenderStageContext context) {
        switch (context.getPhase()) {
            case WORLD_AFTER_SETUP -> RenderPhaseEvents.WORLD_AFTER_SETUP.invoker().execute(context);
            case WORLD_AFTER_OPAQUE_BLOCKS -> RenderPhaseEvents.WORLD_AFTER_OPAQUE_BLOCKS.invoker().execute(context);
            case WORLD_AFTER_ENTITIES -> RenderPhaseEvents.WORLD_AFTER_ENTITIES.invoker().execute(context);
            case WORLD_AFTER_TRANSLUCENCY -> RenderPhaseEvents.WORLD_AFTER_TRANSLUCENCY.invoker().execute(context);
            case WORLD_END -> RenderPhaseEvents.WORLD_END.invoker().execute(context);
            case COMPOSITE_END -> RenderPhaseEvents.COMPOSITE_END.invoker().execute(context);
            case GUI_START -> RenderPhaseEvents.GUI_START.invoker().execute(context);
            case GUI_BEFORE_PRE_BLUR -> RenderPhaseEvents.GUI_BEFORE_PRE_BLUR.invoker().execute(context);
            case GUI_BEFORE_POST_BLUR -> RenderPhaseEvents.GUI_BEFORE_POST_BLUR.invoker().execute(context);
            case GUI_INVENTORY_PLAYER_PIP -> RenderPhaseEvents.GUI_INVENTORY_PLAYER_PIP.invoker().execute(context);
            case GUI_END -> RenderPhaseEvents.GUI_END.invoker().execute(context);
            default -> RenderPhaseEvents.FALLBACK.invoker().execute(context);
        }
    }

    /**
     * FRAME_START and FRAME_END only flip the frame flags and log misuse. Any other phase passes
     * if it is strictly greater than lastPhase. Otherwise checkArgument requires that either it or
     * lastPhase is COMPOSITE_END, so running the same phase twice passes only for COMPOSITE_END.
     */
    private void checkPhaseOrder(RenderPhase phase) {
        if (phase == RenderPhase.FRAME_START) {
            if (!frameEnded) {
                phaseLogger.log("Starting a frame that hasn't ended");
            }
            frameActive = true;
            frameEnded = false;
            return;
        } else if (phase == RenderPhase.FRAME_END) {
            if (!frameActive) {
                phaseLogger.log("Ending a frame that hasn't started");
            }

            frameEnded = true;
            frameActive = false;
            return;
        }

        if (phase.greaterThan(lastPhase)) {
            return;
        } else if (lastPhase == RenderPhase.__RENDER_GRAPH_START) {
            return;
        }

        phaseLogger.checkArgument(
                RenderPhase.COMPOSITE_END == phase || lastPhase == RenderPhase.COMPOSITE_END,
                "Phase {} is not newer or is the same as the last executed phase {}",
                phase, lastPhase
        );
    }

    /**
     * Is true when either compat layer reports a shadow pass in progress.
     */
    private boolean isShaderPackActive() {
        return (IrisCompat.isIrisLoaded() && IrisCompat.api.isRenderingShadowPass()
                || (OptiFineCompat.isOptifineLoaded() && OptiFineCompat.shaders.shadowState.isActive()));
    }

    /**
     * Returns false only when no shadow pass is active, the frame is open and not aborted,
     * client.field_1687 is non-null, and the screen is none of class_412, class_435 or class_424.
     * Every other path returns true, and registerListeners runs world phases only on false.
     */
    private boolean canRunWorldPhases() {
        if (isShaderPackActive()) {
            return true;
        }

        if (!frameAborted && this.frameActive) {
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null) {
                return true;
            }

            class_437 screen = client.field_1755;
            if (screen instanceof class_412 || screen instanceof class_435) {
                return true;
            }

            if (screen instanceof class_424) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Reads the framebuffer dimensions fresh on every call.
     */
    private boolean hasTargetResized() {
        class_276 currentTarget = class_310.method_1551().method_1522();
        return currentTarget.field_1482 != targetWidth || currentTarget.field_1481 != targetHeight;
    }

    public RenderPhase getLastPhase() {
        return lastPhase;
    }

    @Nullable
    public RenderGraphExecutor getRenderGraph() {
        return renderGraph;
    }

    public RenderBackend getBackend() {
        return resourcePool;
    }

    /**
     * Never null; returns INVALID_PHASE when no phase is being dispatched.
     */
    @NotNull
    public RenderPhase getPendingPhase() {
        return pendingPhase;
    }

    public PassTimingTracker getGpuTimer() {
        return gpuTimer;
    }
}
