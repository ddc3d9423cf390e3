/*
 * Drives the per-frame sequence of render phases. Frame hooks and world render-graph passes call
 * executePhase, which checks frame bounds and phase order, runs deprecated callbacks, and then
 * either defers the phase or runs it. A phase is deferred by capturing its projection when a
 * shader pack is rendering the world. Running a phase saves state, replays deferred phases first,
 * applies the phase, runs the batchers and then the registered passes, and restores state. One
 * mutable PassContext is shared across all phases; FRAME_START resets its buffers, the deferred
 * list and the handles, and FRAME_END resets every batcher. Custom phases are bracketed by
 * beginCustomPhase/endCustomPhase and block executePhase while open.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public final class RenderGraphExecutor implements LocalService {

    private final PassRegistry passes;
    private final PassContext.Mutable context;
    /**
     * Phases captured while a shader pack renders the world; they are replayed before the next
     * phase that is not deferred.
     */
    private final List<SavedProjection> deferredBatches = new ArrayList<>();
    private final List<RenderStage> batchers = new ArrayList<>();
    private final PhaseBuckets<PhaseCallback> callbacks = new PhaseBuckets<>(RenderPhase.values());
    private final ProjectionController passScheduler;

    /**
     * Starts at the sentinel so the first ordering check after startup tolerates any phase.
     */
    private RenderPhase lastPhase = RenderPhase.__RENDER_GRAPH_START;
    /**
     * INVALID_PHASE marks that no phase is running; custom-phase begin and end use it as their
     * guard.
     */
    private RenderPhase currentPhase = RenderPhase.INVALID_PHASE;

    private boolean inFrame = false;
    /**
     * Together with inFrame, tracks whether FRAME_START and FRAME_END alternate correctly.
     */
    private boolean frameEnded = true;

    @Inject
    public RenderGraphExecutor(ProjectionController passScheduler, FrameExecutor frameExecutor) {
        this.passScheduler = passScheduler;

        // The PassRegistry constructor validates grouping keys and attachment scopes, so a bad
        // pass list fails here when the executor is built.
        this.passes = new PassRegistry(
                List.of(
                        new FramebufferRenderPass(RenderPhase.WORLD_AFTER_SETUP),
                        new FramebufferRenderPass(RenderPhase.WORLD_AFTER_OPAQUE_BLOCKS),
                        new FramebufferRenderPass(RenderPhase.WORLD_AFTER_ENTITIES),
                        new FramebufferRenderPass(RenderPhase.WORLD_AFTER_TRANSLUCENCY),
                        new FramebufferRenderPass(RenderPhase.WORLD_END),
                        new UiFramebufferRenderPass(RenderPhase.WORLD_AFTER_SETUP),
                        new UiFramebufferRenderPass(RenderPhase.WORLD_AFTER_OPAQUE_BLOCKS),
                        new UiFramebufferRenderPass(RenderPhase.WORLD_AFTER_ENTITIES),
                        new UiFramebufferRenderPass(RenderPhase.WORLD_AFTER_TRANSLUCENCY),
                        new UiFramebufferRenderPass(RenderPhase.WORLD_END),
                        new UiFramebufferRenderPass(RenderPhase.GUI_START),
                        new UiFramebufferRenderPass(RenderPhase.GUI_BEFORE_PRE_BLUR),
                        new UiFramebufferRenderPass(RenderPhase.GUI_BEFORE_POST_BLUR),
                        new UiFramebufferRenderPass(RenderPhase.GUI_END)
                )
        );

        this.context = new PassContext.Mutable();

        // Factories are registered under the COLOR and DEPTH cache names, and each FRAME_START
        // clears their handles.
        this.context.registry.register(AttachmentType.COLOR.cacheName, new ColorAttachmentFactory());
        this.context.registry.register(AttachmentType.DEPTH.cacheName, new DepthAttachmentFactory());

        FrameRenderCallback.startEvent.register(() -> {
            this.executePhase(RenderPhase.FRAME_START);
        });

        FrameRenderCallback.preEvent.register(() -> {
            this.executePhase(RenderPhase.FRAME_END);
        });

        // World phases are skipped while isInWorldRender reports a shadow pass, so each runs once
        // for the main view. They run in a raster pass of the frame's render graph, queued at the
        // same phase as MobOverlay's flush, so their draws have the pass's uniform scope.
        frameExecutor.getPassRegistry().register(new RenderFeature() {
            @Override
            public String getName() {
                return "feather:phase_batchers";
            }

            @Override
            public void initialize() {
            }

            @Override
            public void close() {
            }

            @Override
            public void bind(RenderQueue2 queue, ResourceLoader pool) {
                // One pass is queued for each world phase.
                for (RenderPhase phase : RenderPhase.worldPhases()) {
                    queue.enqueue(phase, new WorldPhasePass());
                }
            }
        });

        RenderEvents.renderEndEvent.register(event -> {
            // WORLD_END runs here, but not while a shadow pass is reported.
            if (!this.isInWorldRender()) {
                this.executePhase(RenderPhase.WORLD_END);
            }
        });

    }

    public RenderPhase getLastPhase() {
        return this.lastPhase;
    }

    public PassContext getImmediateContext() {
        // Marks the shared context immediate; executePhase resets this to false, and the batcher
        // flushes assert that batchers never set it.
        this.context.setActive(true);
        return this.context;
    }

    // ----------------------------------------------
    // Helpers for render passes and batchers
    // ----------------------------------------------

    public PassRegistry getPassRegistry() {
        return this.passes;
    }

    public ProjectionController getPassScheduler() {
        return this.passScheduler;
    }

    public RenderPhase getCurrentPhase() {
        return this.currentPhase;
    }

    /**
     * @param callback Adds a callback to be executed when the specified phase is executed
     */

    @Deprecated
    public void addCallback(RenderPhase phase, PhaseCallback callback) {
        this.callbacks.add(phase, callback);
    }

    public void addBatcher(RenderStage batcher) {
        this.batchers.add(batcher);
    }

    public void beginCustomPhase(PhaseInfo phase) {
        if (this.currentPhase != RenderPhase.INVALID_PHASE) {
            throw new IllegalStateException("Cannot begin custom phase, another phase is currently being executed: " + this.currentPhase);
        }

        // While CUSTOM_PASS is set, executePhase throws, and the phase info is handed to the
        // scheduler.
        this.currentPhase = RenderPhase.CUSTOM_PASS;
        ProjectionController.Access.setCustomPhaseInfo(this.passScheduler, phase);
    }

    public void endCustomPhase() {
        if (this.currentPhase != RenderPhase.CUSTOM_PASS) {
            throw new IllegalStateException("Cannot end custom phase, no custom phase is currently being executed.");
        }

        this.currentPhase = RenderPhase.INVALID_PHASE;
        ProjectionController.Access.setCustomPhaseInfo(this.passScheduler, null);
    }

    public void runCustomPhase(PhaseInfo phase, Runnable route) {
        this.beginCustomPhase(phase);

        try {
            route.run();
        } finally {
            this.endCustomPhase();
        }
    }

    public void executePhase(RenderPhase phase) {
        // Outside a frame, calls are dropped, with a warning only in development mode; FRAME_START
        // is the only phase that may open a frame.
        if (!this.inFrame && phase != RenderPhase.FRAME_START) {
            if (WishFlags.isDevelopmentMode()) {
                FeatherLog.FeatherLogger.warnFormatted("FFrameExecutor", "Trying to execute {} outside of the frame bounds", phase);
            }

            return;
        }

        if (phase.greaterOrEqualThan(RenderPhase.NON_EXECUTABLE_PHASES_START)) {
            throw new IllegalStateException("Cannot execute phase " + phase + " directly. It is a non-executable phase. Use the render graph to execute it.");
        }

        if (this.currentPhase == RenderPhase.CUSTOM_PASS) {
            throw new IllegalStateException("Cannot execute phase " + phase + " while a custom pass is being executed.");
        }

        if (phase == RenderPhase.FRAME_START) {
            // Per-frame state is reset before the order check, so the new frame starts from empty
            // buffers, no deferred phases and no handles.
            this.context.resetBuffers();
            this.deferredBatches.clear();
            this.context.registry.clearHandles();
        }

        // Also flips inFrame and frameEnded for FRAME_START and FRAME_END.
        this.checkPhaseOrder(phase);
        this.currentPhase = phase;

        PhaseInfo info = this.passScheduler.getPhaseInfo(phase);

        this.context.setPhaseInfo(info);
        this.context.setActive(false);

        // Callbacks run before the deferral check, so they fire even for deferred phases, at
        // capture time.
        for (PhaseCallback callback : this.callbacks.getBucket(phase)) {
            callback.execute(this, this.context);
        }

        if (this.shouldDeferPhase(phase)) {
            SavedProjection batch = this.passScheduler.captureProjection(phase, this.context);
            // A deferred phase runs no batchers or passes now and does not update lastPhase.
            this.deferredBatches.add(batch);
            return;
        }

        // State is saved first and restored in finally, even if a batcher, pass or replay throws.
        SavedRenderState scope = this.passScheduler.saveState(phase);

        try {
            if (!this.deferredBatches.isEmpty()) {
                // Deferred phases replay in capture order before the current one, keeping the
                // overall phase order.
                this.flushDeferredBatches();
            }

            this.passScheduler.applyPhase(info);
            this.finishPhase(info);
        } finally {
            this.passScheduler.restoreState(scope);
        }

        if (phase == RenderPhase.FRAME_END) {
            // Batchers are reset only after FRAME_END's own batchers and passes have run.
            for (RenderStage batch : this.batchers) {
                batch.reset();
            }
        }

        this.currentPhase = RenderPhase.INVALID_PHASE;
    }

    public PassRegistry getPassIndex() {
        return this.passes;
    }

    private void flushBatchers() {
        for (RenderStage batcher : this.batchers) {
            // Errors are logged per batcher, so one failing batcher does not stop the others.
            try {
                batcher.render(this.context, this.passes);
                Assert.assertThat(!this.context.isActive(), "Some batcher code changed the context to immediate. NEVER DO THIS!");
            } catch (Exception e) {
                FeatherLog.FeatherLogger.errorFormatted("FFrameExecutor", "Error while flushing batcher: {}, {}", batcher.getClass().getSimpleName(), FeatherLog.stackTrace(e));
            }
        }
    }

    private void flushDeferredBatches() {
        for (SavedProjection batch : this.deferredBatches) {
            // Each replay restores its captured projection before running, so batchers see the
            // state from the time the phase was captured.
            this.passScheduler.restoreProjection(batch);
            this.finishPhase(batch.phaseInfo);
            Assert.assertThat(!this.context.isActive(), "Some batcher code changed the context to immediate. NEVER DO THIS!");
        }

        this.deferredBatches.clear();
    }

    /**
     * Forward or repeated phases always pass. Going backward passes only from the start sentinel,
     * or when COMPOSITE_END is the new or the previous phase; anything else fails the assertion.
     */
    private void checkPhaseOrder(RenderPhase phase) {
        if (phase == RenderPhase.FRAME_START) {
            if (!this.frameEnded) {
                Assert.fail("Starting a frame that hasn't ended");
            }

            this.inFrame = true;
            this.frameEnded = false;
            return;
        }

        if (phase == RenderPhase.FRAME_END) {
            if (!this.inFrame) {
                Assert.fail("Ending a frame that hasn't started");
            }

            this.frameEnded = true;
            this.inFrame = false;
            return;
        }

        if (phase.greaterOrEqualThan(this.lastPhase)) {
            return;
        }

        if (this.lastPhase == RenderPhase.__RENDER_GRAPH_START) {
            return;
        }

        Assert.assertThat(RenderPhase.COMPOSITE_END == phase || this.lastPhase == RenderPhase.COMPOSITE_END,
                "Phase {} is not newer or is the same as the last executed phase {}",
                phase,
                this.lastPhase
        );
    }

    private void finishPhase(PhaseInfo info) {
        // During replay, info.phase differs from the phase that triggered the flush, so
        // currentPhase and the context are reset to it.
        this.currentPhase = info.phase;
        this.context.setPhaseInfo(info);

        this.flushBatchers();
        this.passes.renderPasses(this.context);

        // lastPhase changes only here, so a deferred phase counts for ordering only once it is
        // replayed.
        this.lastPhase = info.phase;
    }

    boolean isInWorldRender() {
        // True only when the IrisSupport or OptifineCompat integration reports a shadow pass.
        return IrisSupport.isIrisLoaded() && IrisSupport.IrisApi.isRenderingShadowPass() || OptifineCompat.isOptifinePresent() && OptifineCompat.ShadersHooks.isShadowPassMethod.getBooleanValue();
    }

    /**
     * Defers only while a shader pack is in use, its integration reports world rendering, and the
     * phase lies from WORLD_AFTER_SETUP up to but excluding COMPOSITE_END.
     */
    boolean shouldDeferPhase(RenderPhase phase) {
        if (IrisSupport.IrisApi.isShaderPackInUse() || OptifineCompat.areShadersLoaded()) {
            boolean isIris = IrisSupport.isIrisLoaded() && IrisSupport.MixinBridge.isRenderingLevel();
            boolean isOptifine = OptifineCompat.isOptifinePresent() && RenderPassState.PassFlags.isSceneStarted();

            boolean isInsideWorldRenderPhase = phase.compareTo(RenderPhase.WORLD_AFTER_SETUP) >= 0 && phase.compareTo(RenderPhase.COMPOSITE_END) < 0;
            return (isIris || isOptifine) && isInsideWorldRenderPhase;
        }

        return false;
    }

    private final class WorldPhasePass extends RenderPass2<Void> {
        @Override
        public void build(RenderGraphBuilder builder, Void data) {
            RenderPhase phase = builder.getPhase();
            // try-with-resources closes the pass builder once the render-time callback has been
            // registered.
            try (RenderPassBuilder pass = builder.findResource("Phase Batchers " + phase)) {
                pass.onScreenEvent(cmdList -> cmdList.executeOnRender(() -> {
                    if (!RenderGraphExecutor.this.isInWorldRender()) {
                        RenderGraphExecutor.this.executePhase(phase);
                    }
                }));
            }
        }
    }

    /**
     * Deprecated per-phase hook that receives the executor and the shared context before batchers
     * run.
     */
    public interface PhaseCallback {

        void execute(RenderGraphExecutor executor, PassContext context);

    }

}
