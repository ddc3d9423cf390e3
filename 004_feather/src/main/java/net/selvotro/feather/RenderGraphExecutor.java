/*
 * Runs the passes that a built render graph assigned to each phase. Before a phase runs, phases
 * skipped since the last executed one have their passes passed to enterPass without being run. The
 * current phase then runs in two rounds: each raster pass collects its commands into a pooled list
 * keyed by slot, and then all passes execute in order. Raster passes bind a framebuffer, clear
 * attachments and replay their list, while task passes replay one shared list. Phases that allow
 * out-of-order execution neither catch up on other phases nor update lastExecutedPhase.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

@FeatureFlag(isOptional = true)
public final class RenderGraphExecutor {

    private static final NamedPreconditions logger = Assertions.assertThat("FRenderGraph");

    private final RenderBackend backend;
    private final FramebufferPool framebufferFactory;
    private final PhaseTaskList<StagedElement> passRegistry;
    private final RenderPassTextureTracker resourceBinder;

    private final SceneCollector sceneCollector = new SceneCollector();

    private final DeferredCommandList commandList = new DeferredCommandList();

    private final Pool<DeferredCommandList> commandListPool = new Pool<>(DeferredCommandList::new);

    /**
     * Maps a pass slot to the list collected for it in the first round. Entries are removed as
     * they execute.
     */
    private final Int2ObjectOpenHashMap<DeferredCommandList> interleavedCommands = new Int2ObjectOpenHashMap<>();
    private final DefaultCommandExecutor commandExecutor;
    /**
     * Reused for every colour clear; each clear overwrites all four entries.
     */
    private final float[] clearColor = new float[4];

    /**
     * Scratch array shared by all raster passes. A pass with more than 8 colour attachments uses
     * only the first 8.
     */
    private final Texture[] colorAttachments = new Texture[8];
    /**
     * Incremented after each pass in runPhasePasses, including passes that had nothing to do, but
     * not a raster pass whose collected list is missing. It is never reset here.
     */
    private int passCount = 0;
    RenderPhase lastExecutedPhase = null;
    private RasterRenderPassImpl currentPass = null;
    private ResolvedUniformData currentFramebuffer = null;

    public RenderGraphExecutor(RenderBackend backend, FramebufferPool framebufferFactory, PhaseTaskList<StagedElement> passRegistry, RenderPassTextureTracker resourceBinder) {
        this.backend = backend;
        this.framebufferFactory = framebufferFactory;
        this.passRegistry = passRegistry;
        this.resourceBinder = resourceBinder;
        this.commandExecutor = new DefaultCommandExecutor(this.resourceBinder);
    }

    /**
     * flushPendingPasses must read lastExecutedPhase before this method updates it.
     */
    void executePhase(RenderStageContext stage) {
        flushPendingPasses(stage);

        runPhasePasses(stage);

        if (!stage.getPhase().allowsOutOfOrderExecution()) {
            this.lastExecutedPhase = stage.getPhase();
        }
    }

    /**
     * Example: if lastExecutedPhase is A, the target is C, and next() yields B between them, then
     * every pass registered for B goes through resourceBinder.enterPass without running. Phases
     * that allow out-of-order execution, and phases with no tasks, are stepped over.
     */
    void flushPendingPasses(RenderStageContext stage) {
        var targetPhase = stage.getPhase();

        if (targetPhase.allowsOutOfOrderExecution()) {
            return;
        } else if (lastExecutedPhase == null) {
            // When no phase has run yet, FRAME_START needs no catch-up. Any other target is
            // treated as if FRAME_START had already run, so the phases after FRAME_START get
            // caught up.
            if (targetPhase == RenderPhase.FRAME_START) {
                return;
            }

            lastExecutedPhase = RenderPhase.FRAME_START;
        }

        var pendingPhase = lastExecutedPhase.next();
        while (pendingPhase != null && pendingPhase.lessThan(targetPhase) && pendingPhase != RenderPhase.INVALID_PHASE) {
            if (pendingPhase.allowsOutOfOrderExecution()) {
                pendingPhase = pendingPhase.next();
                continue;
            }

            if (!passRegistry.hasTasks(pendingPhase)) {
                pendingPhase = pendingPhase.next();
                continue;
            }

            for (var pass : passRegistry.getTasks(pendingPhase)) {
                resourceBinder.enterPass(pass);
            }
            pendingPhase = pendingPhase.next();
        }
    }

    /**
     * All raster passes collect before any pass executes. After each collection the scene
     * collector's collected content is cleared, so it does not carry into the next pass's
     * collection.
     */
    private void runPhasePasses(RenderStageContext context) {
        final var phasePasses = passRegistry.getTasks(context.getPhase());
        if (phasePasses.isEmpty()) {
            return;
        }

        final var timing = context.getExecutor().getGpuTimer();

        interleavedCommands.clear();
        try {
            for (var pass : phasePasses) {
                if (pass instanceof RasterRenderPassImpl rasterPass) {
                    DeferredCommandList cmds = commandListPool.acquire();
                    collectRasterPass(context, rasterPass, cmds);
                    interleavedCommands.put(pass.getSlot(), cmds);
                    sceneCollector.clearCollected();
                }
            }

            for (var pass : phasePasses) {
                int slot = pass.getSlot();
                String passName = pass.getName();
                boolean isRaster = pass instanceof RasterRenderPassImpl;

                timing.beginPass(slot, passName);
                try {
                    if (isRaster) {
                        // Removing the entry means each list is consumed once. If a list is
                        // missing, the pass is logged and skipped; the continue bypasses
                        // passCount, but the timer is still ended by the finally block.
                        DeferredCommandList cmds = interleavedCommands.remove(slot);
                        if (cmds == null) {
                            logger.logFormat("Pre-collected commands missing for raster pass '{}'", passName);
                            continue;
                        }
                        executeRasterPass(context, (RasterRenderPassImpl) pass, cmds);
                    } else if (pass instanceof TaskPass) {
                        executeCommandPass(context, (TaskPass) pass);
                    }
                } finally {
                    timing.endPass(slot);
                }

                this.passCount++;
            }
        } finally {
            // Runs even when a pass throws. It discards any lists still unconsumed, returns them
            // to the pool and resets the scene collector.
            for (var cmds : interleavedCommands.values()) {
                cmds.discardCommands();
            }
            interleavedCommands.clear();
            commandListPool.reset();
            sceneCollector.reset();
        }

        this.currentFramebuffer = null;
        this.currentPass = null;
    }

    /**
     * Uses the single commandList field, which is discarded on every exit. With zero commands, the
     * pass only goes through enterPass and is counted as a flush, with no acquire or release.
     * Otherwise its resources are acquired, the commands run with no framebuffer data, and the
     * resources are released in finally.
     */
    private void executeCommandPass(RenderStageContext context, TaskPass commandPass) {
        var commandCollector = commandPass.getCommandProducer();

        if (commandCollector != null) {
            commandCollector.onCommandCollect(commandList);
        }

        // Fast path: no commands were collected
        int totalCmds = commandList.getCommandCount();
        if (totalCmds == 0) {
            resourceBinder.enterPass(commandPass);
            RenderGraphStats.countFlush();
            RenderGraphStats.addTaskRecord(commandPass.getName(), context.getPhase().name(), false, commandPass.getSlot(), 0);
            commandList.discardCommands();
            return;
        }

        try {
            resourceBinder.acquireForPass(commandPass);

            GlDebugMarkers.pushGroupLazy(() -> String.format(Locale.ROOT, "%s::%s", context.getPhase(), commandPass.getName()));
            try {
                this.commandExecutor.executeCommands(commandList, null);
            } finally {
                GlDebugMarkers.popGroupLazy(() -> String.format(Locale.ROOT, "%s::%s", context.getPhase(), commandPass.getName()));
            }

            RenderGraphStats.countEnd();
            RenderGraphStats.addTaskRecord(commandPass.getName(), context.getPhase().name(), false, commandPass.getSlot(), totalCmds);
        } finally {
            resourceBinder.releaseForPass(commandPass);
            commandList.discardCommands();
        }
    }

    /**
     * Is true when a depth attachment has a load op, or any non-null colour attachment has one.
     * This lets a pass with zero commands still run just to clear its attachments.
     */
    private boolean hasAttachmentClear(RasterRenderPassImpl pass) {
        if (pass.getDepthAttachment() != null) {
            if (pass.getDepthLoadOp().isPresent()) {
                return true;
            }
        }

        int numColor = pass.getColorAttachmentCount();
        for (int i = 0; i < numColor; i++) {
            var texture = pass.getColorAttachmentAt(i);
            if (texture != null) {
                if (pass.getColorLoadOpAt(i).isPresent()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scene content is collected into cmds first, then the command producer appends. The
     * interleaved producer then receives both cmds and the scene collector.
     */
    private int collectRasterPass(RenderStageContext context, RasterRenderPassImpl pass, DeferredCommandList cmds) {
        SceneCollectListener sceneCollector = pass.getSceneProducer();
        if (sceneCollector != null) {
            sceneCollector.onSceneCollect(context, this.sceneCollector);
            this.sceneCollector.collect(cmds);
        }

        CommandCollector commandCollector = pass.getCommandProducer();
        if (commandCollector != null) {
            commandCollector.onCommandCollect(cmds);
        }

        InterleavedCollectListener interleavedCollector = pass.getInterleavedProducer();
        if (interleavedCollector != null) {
            interleavedCollector.onInterleavedCollect(context, cmds, this.sceneCollector);
        }

        return cmds.getCommandCount();
    }

    private void executeRasterPass(RenderStageContext context, RasterRenderPassImpl pass, DeferredCommandList cmds) {
        int commandCount = cmds.getCommandCount();
        // Example: a pass with 0 commands and a load op on color0 still executes so that color0
        // gets cleared. With 0 commands and no load ops, the pass is recorded as skipped and only
        // enters its resources.
        boolean hasWork = commandCount > 0 || hasAttachmentClear(pass);

        if (!hasWork) {
            RenderGraphStats.recordSkipped(context.getPhase(), pass);
            resourceBinder.enterPass(pass);
            cmds.discardCommands();
            return;
        }

        // The barrier is built from the frame data and the pass's global uniforms, and it is
        // closed by try-with-resources on every exit. Its resolved data becomes currentFramebuffer
        // for the command replay.
        try (var barrier = this.backend.createBarrier((GlobalUniformData) context.getFrameData(), pass.getGlobalUniformData())) {
            this.currentFramebuffer = barrier.getResolvedData();
            this.currentPass = pass;

            resourceBinder.acquireForPass(pass);
            try {
                RenderGraphStats.countBegin();

                TextureHandle depthAttachment = pass.getDepthAttachment();

                int attachmentCount = pass.getColorAttachmentCount();
                Texture[] colorTextures = null;
                int maxSafeCount = Math.min(attachmentCount, this.colorAttachments.length);
                if (maxSafeCount > 0) {
                    colorTextures = this.colorAttachments;

                    for (int i = 0; i < maxSafeCount; i++) {
                        final var colorAttachment = pass.getColorAttachmentAt(i);
                        colorTextures[i] = colorAttachment != null ? resourceBinder.getTexture(colorAttachment) : null;
                    }

                    // Clears the slots past this pass's count, so textures left from an earlier
                    // pass are not handed to the framebuffer.
                    for (int i = maxSafeCount; i < this.colorAttachments.length; i++) {
                        this.colorAttachments[i] = null;
                    }
                }

                Texture depthTexture = depthAttachment != null ? this.resourceBinder.getTexture(depthAttachment) : null;

                // The first non-null colour attachment sets the reference size. Example: color0 at
                // 1920x1080 and color1 at 960x540 logs a mismatch and returns without drawing; the
                // outer finally still releases resources and discards the commands.
                int validWidth = -1;
                int validHeight = -1;
                String firstAttachment = null;

                if (colorTextures != null) {
                    for (int i = 0; i < attachmentCount && i < colorTextures.length; i++) {
                        final var fb = colorTextures[i];
                        if (fb != null) {
                            if (validWidth < 0) {
                                validWidth = fb.getWidth();
                                validHeight = fb.getHeight();
                                firstAttachment = "color" + i;
                            } else if (fb.getWidth() != validWidth || fb.getHeight() != validHeight) {
                                logger.warnFormat(
                                        "Attachment dimensions mismatch: {}={}x{} color{}={}x{}",
                                        firstAttachment, validWidth, validHeight, i, fb.getWidth(), fb.getHeight()
                                );
                                return;
                            }
                        }
                    }
                }

                // Check depth dimensions
                if (depthTexture != null) {
                    if (validWidth < 0) {
                        validWidth = depthTexture.getWidth();
                        validHeight = depthTexture.getHeight();
                    } else if (depthTexture.getWidth() != validWidth || depthTexture.getHeight() != validHeight) {
                        logger.warnFormat(
                                "Attachment dimensions mismatch: {}={}x{} depth={}x{}",
                                firstAttachment, validWidth, validHeight,
                                depthTexture.getWidth(), depthTexture.getHeight()
                        );
                        return;
                    }
                }

                // Reached only when every colour attachment and the depth attachment are null.
                if (validWidth < 0) {
                    logger.log("Render pass must have at least one attachment");
                    return;
                }

                final int width = validWidth;
                final int height = validHeight;
                RenderStateListener stateManager = NestedStateManager.instance;

                // The framebuffer is looked up by pass name with up to maxSafeCount colour
                // textures.
                final GlFramebuffer fbo = this.framebufferFactory.acquireWithAttachments(pass.getName(), colorTextures, maxSafeCount, depthTexture);

                // These four notifications come before binding, and each has a matching call in
                // the finally block below.
                stateManager.onBeginOutputBind();
                stateManager.onEnableStencil();
                stateManager.onEnableLineSmooth();
                stateManager.onBindFramebuffer();

                try {
                    GlDebugMarkers.pushGroupLazy(() -> String.format(Locale.ROOT, "%s::%s", context.getPhase(), pass.getName()));

                    GlStateUtil.bindFramebuffer(GL30.GL_FRAMEBUFFER, fbo.requireId());
                    RenderOverrides.framebuffer.setForced(true);

                    // If the framebuffer is incomplete, the method returns here, and the finally
                    // block still undoes the forced binding, the scissor and the state
                    // notifications.
                    int status = fbo.checkStatus(stateManager);
                    if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                        logger.errorFormat("Framebuffer incomplete for pass '{}': {}", pass.getName(), GlFramebuffer.statusName(status));
                        return;
                    }

                    GlStateUtil.setViewport(0, 0, width, height);
                    GlStateUtil.setColorMask(ColorMaskState.ALL);

                    // The scissor array is read as x, y, width, height and passed to GL unchanged.
                    int[] scissor = pass.getScissor();
                    if (scissor != null) {
                        GL11.glEnable(GL11.GL_SCISSOR_TEST);
                        GL11.glScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
                    } else {
                        GL11.glDisable(GL11.GL_SCISSOR_TEST);
                    }

                    // Colour buffers are cleared one by one, right away, with glClearBufferfv, so
                    // clearMask collects only the depth and stencil bits for the single clear
                    // below.
                    int clearMask = 0;
                    if (colorTextures != null) {
                        for (int i = 0; i < maxSafeCount; i++) {
                            if (colorTextures[i] != null && pass.getColorLoadOpAt(i).isPresent()) {
                                final var clearColor = pass.getColorLoadOpAt(i);

                                this.clearColor[0] = clearColor.getX();
                                this.clearColor[1] = clearColor.getY();
                                this.clearColor[2] = clearColor.getZ();
                                this.clearColor[3] = clearColor.getW();
                                GL30.glClearBufferfv(GL11.GL_COLOR, i, this.clearColor);
                            }
                        }
                    }

                    if (depthTexture != null && pass.getDepthLoadOp().isPresent()) {
                        // The depth write mask is enabled first, because glClear leaves the depth
                        // buffer untouched while that mask is off. A stencil-capable depth format
                        // also gets its stencil cleared to 0.
                        GlStateUtil.setDepthMask(true);
                        GlStateUtil.clearDepth(pass.getDepthLoadOp().getValue());
                        clearMask |= GL11.GL_DEPTH_BUFFER_BIT;

                        if (depthTexture.getDesc().getFormat().hasStencil()) {
                            GlStateUtil.clearStencil(0);
                            clearMask |= GL11.GL_STENCIL_BUFFER_BIT;
                        }
                    }

                    if (clearMask != 0) {
                        GlStateUtil.clearBuffers(clearMask);
                    }

                    recordRasterCommands(context, pass, cmds);
                } finally {
                    RenderOverrides.framebuffer.setForced(false);
                    GL11.glDisable(GL11.GL_SCISSOR_TEST);
                    stateManager.onEndOutputBind();
                    stateManager.onDisableStencil();
                    stateManager.onDisableLineSmooth();
                    stateManager.onUnbindFramebuffer();
                    GlDebugMarkers.popGroupLazy(() -> String.format(Locale.ROOT, "%s::%s", context.getPhase(), pass.getName()));
                }

            } finally {
                resourceBinder.releaseForPass(pass);
                cmds.discardCommands();
            }
        }
    }

    /**
     * Replays the list with currentFramebuffer, the barrier's resolved data, and then records the
     * pass's command count in the stats.
     */
    private void recordRasterCommands(RenderStageContext context, RasterRenderPassImpl pass, DeferredCommandList commandList) {
        this.commandExecutor.executeCommands(commandList, currentFramebuffer);
        RenderGraphStats.recordCommand(context.getPhase(), pass, commandList.getCommandCount());
    }

    public RasterRenderPassImpl getCurrentPass() {
        return this.currentPass;
    }

    public ResolvedUniformData getCurrentFramebuffer() {
        return this.currentFramebuffer;
    }

    public SceneCollector getSceneCollector() {
        return this.sceneCollector;
    }

    public PhaseTaskList<StagedElement> getPassRegistry() {
        return passRegistry;
    }

    public RenderPassTextureTracker getResourceBinder() {
        return this.resourceBinder;
    }

    public String describeGraph() {
        return RenderGraphDebugDumper.describe(this.passRegistry, this.resourceBinder);
    }

    public void dumpPasses() {
        RenderGraphDebugDumper.dump(this.passRegistry);
    }
}
