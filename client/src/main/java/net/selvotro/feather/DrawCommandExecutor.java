/*
 * Runs a recorded list of render commands against the active render pass, then puts back the GL
 * and Minecraft scissor state it touched. `execute` saves state, dispatches each command by type,
 * and restores everything in a finally block. State moves through three levels.
 * SetPipeline/SetProgramData commands only fill the scheduled fields. Before each draw,
 * `prepareDraw` copies those into the current fields. `bindMeshBuffersAt` then compiles a pipeline
 * for the pass formats and binds pipeline, uniforms and textures only when they differ from what
 * is already bound. `setActiveRenderPass` must be called before any draw or scissor command.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.List;

import net.minecraft.class_11219;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class DrawCommandExecutor {
    /**
     * Sink for every reported render error; in dev mode `reportError` also calls its
     * `throwIllegalState` first.
     */
    private static final FeatherAssert diagnostics = Assertions.forName("DefaultCommandExecutor");
    /**
     * `validateCommands` only runs when both this flag and `debugEnabled` are true.
     */
    private static final boolean validationEnabled = WishFlags.isDebug();
    private static final boolean debugEnabled = WishFlags.isDevMode();
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("DefaultCommandExecutor");
    private final ShaderManager gpuDevice;
    private final PipelineCache pipelineCompiler;
    private final GlStateSnapshot glStateSaver;

    /**
     * Returns false so that boolean helpers can end with `return reportError(...)` and callers
     * simply skip the draw.
     */
    private static boolean reportError(String message) {
        if (debugEnabled) diagnostics.throwIllegalState(message);
        diagnostics.fail(message);
        LOG.warn("[RENDER ERROR] {}", message);
        return false;
    }

    /**
     * Unlike `reportError`, dev mode only adds a debug message here and never calls
     * `throwIllegalState`; only the cause's message is logged, not its stack.
     */
    private static boolean reportErrorWithCause(String message, Throwable cause) {
        if (debugEnabled) diagnostics.debug("{}: {}", message, cause.getMessage());
        diagnostics.fail("{}: {}", message, cause.getMessage());
        LOG.warn("[RENDER ERROR] {}: {}", message, cause.getMessage());
        return false;
    }

    /**
     * Uploads uniform values for the current program data whenever pipeline or program data
     * changes in `bindMeshBuffersAt`.
     */
    private final UniformUploader uniformBinder = new UniformUploader();
    /**
     * Binds program textures from `resourceContext`; released before callbacks run and at the end
     * of `execute`.
     */
    private final TextureBinder bindingTracker = new TextureBinder();
    private RenderGraphTextureTracker resourceContext;
    /**
     * Null until `setActiveRenderPass`; draw helpers return early or report when it is missing.
     */
    @Nullable private GpuCommandEncoder2 activeRenderPass;

    /**
     * Compiled pipeline last set on the pass, compared by identity to skip redundant `setPipeline`
     * calls.
     */
    @Nullable private ManagedResource2 boundPipeline;

    /**
     * Program data whose uniforms and textures were last uploaded to the pass; compared by
     * identity.
     */
    @Nullable private ShaderProgramData boundProgramData;
    @Nullable private ResolvedUniformData uniformData;

    /**
     * Static and shared by all executors; holds the data of the `execute` call currently running,
     * and the previous value is put back afterwards.
     */
    @Nullable private static ResolvedUniformData currentUniformData;

    /**
     * Set directly by SetPipeline/SetProgramData commands; not applied to anything until a draw
     * calls `prepareDraw`.
     */
    private RenderPipeline3 scheduledPipeline;
    private ShaderProgramData scheduledProgramData;

    /**
     * Resolved from the scheduled fields by `prepareDraw`; cleared whenever outside code may have
     * changed pass state.
     */
    private RenderPipeline3 currentPipeline;
    private ShaderProgramData currentProgramData;
    /**
     * Blend state from the last BlendStateCommand, passed into pipeline compilation together with
     * the vertex declaration.
     */
    private BlendState currentVertexLayout;

    public DrawCommandExecutor(RenderGraphTextureTracker resourceContext) {
        this.resourceContext = resourceContext;
        this.gpuDevice = GuiceServices.getInstance(ShaderManager.class);
        this.pipelineCompiler = GuiceServices.getInstance(PipelineCache.class);
        this.glStateSaver = RenderStates.INSTANCE;
    }

    public void setResourceContext(RenderGraphTextureTracker resourceContext) {
        this.resourceContext = resourceContext;
    }

    /**
     * Also publishes the pass through `RenderPassContext`. Dropping the bound pipeline and data
     * makes the first draw on the new pass bind everything again.
     */
    public void setActiveRenderPass(@Nullable GpuCommandEncoder2 pass) {
        activeRenderPass = pass;
        RenderPassContext.setPass(pass);
        boundPipeline = null;
        boundProgramData = null;
    }

    /**
     * Forgets what is bound and clears the pass pipeline, so the next `bindMeshBuffersAt` call
     * sees `pipelineChanged` as true.
     */
    public void clearBoundState() {
        boundPipeline = null;
        boundProgramData = null;
        if (activeRenderPass != null) {
            activeRenderPass.clearPipeline();
        }
    }

    /**
     * A draw was recorded on the active pass from outside; it bound its own pipeline and data, so
     * the next command binds again.
     */
    public void notifyDraw() {
        boundPipeline = null;
        boundProgramData = null;
    }

    /**
     * Non-null only while an `execute` call with non-null data is running.
     */
    public static @Nullable ResolvedUniformData getCurrentUniformData() {
        return currentUniformData;
    }

    // Warns about SetPipeline/SetProgramData commands that get overridden before any draw uses them.
    private void validateCommands(List<SelfClosing> commands) {
        // Both flags must be set; in any other configuration this scan costs nothing.
        if (!validationEnabled || !debugEnabled) return;

        boolean hasPendingPipeline = false;
        boolean hasPendingProgramData = false;

        for (int i = 0; i < commands.size(); i++) {
            SelfClosing command = commands.get(i);
            if (command instanceof RenderCommands.PipelineCommand) {
                if (hasPendingPipeline) {
                    LOG.warn(
                                    "Command list contains redundant SetPipeline at index {} without a draw in between."
                                            + " Previous SetPipeline will be overridden without effect.",
                                    i);
                }
                hasPendingPipeline = true;
            } else if (command instanceof RenderCommands.ProgramDataCommand) {
                if (hasPendingProgramData) {
                    LOG.warn(
                                    "Command list contains redundant SetProgramData at index {} without a draw in"
                                            + " between. Previous SetProgramData will be overridden without effect.",
                                    i);
                }
                hasPendingProgramData = true;
            } else if (command instanceof RenderCommands.MeshBuffers
                    || command instanceof RenderCommands.SourceConsumerCommand
                    || command instanceof RenderCommands.MeshBindCommand
                    || command instanceof RenderCommands.MeshDrawCommand
                    || command instanceof RenderCommands.InstancedDrawCommand) {
                // Draw and callback commands consume the pending state. Example: Pipeline,
                // Pipeline, Draw warns at index 1, while Pipeline, Draw, Pipeline warns at
                // nothing.
                hasPendingPipeline = false;
                hasPendingProgramData = false;
            }
        }
    }

    public void execute(DeferredRenderCommands commandList, @Nullable ResolvedUniformData data) {
        List<SelfClosing> commands = commandList.getCommands();
        // Runs before `reset`, only inspecting the list without touching executor state.
        validateCommands(commands);
        // Assigned before `reset` because `reset` leaves `uniformData` alone; `bindProgramData`
        // needs it to be non-null.
        this.uniformData = data;
        reset();
        saveGlState();
        ResolvedUniformData previousActive = currentUniformData;
        currentUniformData = data;
        // Taken before any command can change the scissor, so the finally block can restore it
        // even after an exception.
        int[] savedMinecraftScissor = saveScissorState();
        try {
            for (SelfClosing command : commands) {
                dispatchCommand(command);
            }
            // Only activated once every command has run without throwing.
            commandList.getStateShadow().activate();
        } finally {
            // Restores in roughly reverse order of saving. `reset` and nulling `uniformData` leave
            // the executor clean for its next list.
            restoreScissorState(savedMinecraftScissor);
            currentUniformData = previousActive;
            restoreGlState();
            reset();
            uniformData = null;
        }
    }

    /**
     * SetPipeline and SetProgramData only record state here; command types not matched below are
     * ignored without any report.
     */
    private void dispatchCommand(SelfClosing command) {
        if (command instanceof RenderCommands.PipelineCommand cmd) {
            scheduledPipeline = cmd.pipeline;
        } else if (command instanceof RenderCommands.ProgramDataCommand cmd) {
            scheduledProgramData = cmd.programData;
        } else if (command instanceof RenderCommands.MeshBuffers) {
            // Throws if nothing was scheduled, before any bind is attempted.
            assertReadyForDraw();
            drawMeshData((RenderCommands.MeshBuffers) command);
        } else if (command instanceof RenderCommands.SourceConsumerCommand) {
            executeCallback((RenderCommands.SourceConsumerCommand) command);
        } else if (command instanceof RenderCommands.RunnableCommand) {
            // State is cleared before the task runs, since it may record its own work on the pass.
            runAfterReset(((RenderCommands.RunnableCommand) command).task);
        } else if (command instanceof RenderCommands.ReadCommand) {
            readTexture((RenderCommands.ReadCommand) command);
        } else if (command instanceof RenderCommands.BufferInfoCommand) {
            copyTexture((RenderCommands.BufferInfoCommand) command);
        } else if (command instanceof RenderCommands.NameCommand cmd) {
            // NameCommand opens a debug group and LabelCommand closes it, so the two are expected
            // to come in pairs.
            DebugFlags.getInstance().getCommandEncoder().pushDebugGroup(cmd.name);
        } else if (command instanceof RenderCommands.LabelCommand) {
            DebugFlags.getInstance().getCommandEncoder().popDebugGroup();
        } else if (command instanceof RenderCommands.MeshBindCommand) {
            assertReadyForDraw();
            drawIndexedMesh((RenderCommands.MeshBindCommand) command);
        } else if (command instanceof RenderCommands.MeshDrawCommand) {
            assertReadyForDraw();
            drawNonIndexedMesh((RenderCommands.MeshDrawCommand) command);
        } else if (command instanceof RenderCommands.InstancedDrawCommand) {
            assertReadyForDraw();
            drawInstancedMesh((RenderCommands.InstancedDrawCommand) command);
        } else if (command instanceof RenderCommands.ScissorState) {
            // ScissorState commands are handled by `executeClear`, and ClearColor commands set the
            // pass blend constants.
            executeClear((RenderCommands.ScissorState) command);
        } else if (command instanceof RenderCommands.ClearColor) {
            executeDispatch((RenderCommands.ClearColor) command);
        } else if (command instanceof RenderCommands.BlendStateCommand) {
            setVertexLayout((RenderCommands.BlendStateCommand) command);
        }
    }

    /**
     * `throwIllegalState` is expected to throw, so a null pass should not be returned to callers.
     */
    private GpuCommandEncoder2 requireRenderPass() {
        if (activeRenderPass == null) {
            diagnostics.throwIllegalState("setActiveRenderPass must be called before draw");
        }
        return activeRenderPass;
    }

    /**
     * Clears current state because the blend state is part of the compiled pipeline; the next draw
     * re-resolves and compiles again.
     */
    private void setVertexLayout(RenderCommands.BlendStateCommand cmd) {
        currentVertexLayout = cmd.blendState;
        clearCurrentState();
    }

    /**
     * Sets the scissor both on the pass and on Minecraft's own scissor state, so that each sees
     * the same region.
     */
    private void executeClear(RenderCommands.ScissorState cmd) {
        GpuCommandEncoder2 pass = requireRenderPass();
        if (cmd.enabled) {
            pass.setScissor(cmd.x, cmd.y, cmd.width, cmd.height);
            // The y value is flipped on OpenGL, or when the Vulkan mod is loaded and the first
            // color target is external. Example: target height 1080, y=100, height=200 gives
            // 1080-100-200=780.
            int y = !DebugFlags.isOpenGl() && (!VulkanModDetector.isVulkanModLoaded() || !hasAlphaAttachment(pass))
                    ? cmd.y
                    : pass.getRenderTarget().getHeight() - cmd.y - cmd.height;
            setScissor(cmd.x, y, cmd.width, cmd.height);
        } else {
            pass.disableScissor();
            disableScissor();
        }
    }

    /**
     * True only when the framebuffer has a color buffer and the texture behind its first view is
     * external.
     */
    private static boolean hasAlphaAttachment(GpuCommandEncoder2 pass) {
        Framebuffer2 framebuffer = pass.getRenderTarget();
        TextureView2 color = framebuffer.getColorBufferCount() > 0
                ? framebuffer.getColorImageViews()[0]
                : null;
        return color != null && color.getTexture().isExternal();
    }

    // Captures Minecraft's scissor state so it can be restored after the command list ran.
    private static int @Nullable [] saveScissorState() {
        class_11219 state = RenderSystemHelper.getScissorState();
        // The four accessor values are stored in the order `setScissor` takes them. Null when
        // `method_72091` is false, which `restoreScissorState` turns into `disableScissor`.
        return state.method_72091()
                ? new int[] {
                    state.method_72092(), state.method_72093(), state.method_72094(), state.method_72095()
                }
                : null;
    }

    private static void restoreScissorState(int @Nullable [] saved) {
        if (saved != null) {
            setScissor(saved[0], saved[1], saved[2], saved[3]);
        } else {
            disableScissor();
        }
    }

    private static void setScissor(int x, int y, int width, int height) {
        RenderSystemHelper.getScissorState().method_70814(x, y, width, height);
    }

    private static void disableScissor() {
        RenderSystemHelper.getScissorState().method_70813();
    }

    private void executeDispatch(RenderCommands.ClearColor cmd) {
        requireRenderPass().setBlendConstants(cmd.red, cmd.green, cmd.blue, cmd.alpha);
    }

    /**
     * A disposed mesh is reported and skipped; on OpenGL the VAO binding is saved and reset in
     * finally, even when the draw bails out early.
     */
    private void drawIndexedMesh(RenderCommands.MeshBindCommand cmd) {
        IndexedMesh mesh = cmd.mesh;
        if (!mesh.isValid()) {
            reportError("Attempted to draw disposed FIndexedMesh: " + mesh.getName());
            return;
        }

        boolean gl = DebugFlags.isOpenGl();
        if (gl) glStateSaver.saveVAO();
        try {
            // Resolves scheduled into current state; a false result means an error was already
            // reported.
            if (!prepareDraw()) {
                return;
            }
            if (!bindMeshBuffers(
                    mesh.getVertexDeclaration(),
                    mesh.getVertexBuffer(),
                    mesh.getIndexBuffer(),
                    mesh.getIndexFormat(),
                    null)) {
                return;
            }

            // The pass is non-null here because `bindMeshBuffers` returns true only with an active
            // pass.
            mesh.draw(activeRenderPass);
            // Counts indices for indexed meshes, and vertices for the non-indexed path below.
            RenderGraphStats.recordDrawCall(mesh.getIndexCount());
        } finally {
            if (gl) glStateSaver.resetVAO();
        }
    }

    private void drawNonIndexedMesh(RenderCommands.MeshDrawCommand cmd) {
        NonIndexedMesh mesh = cmd.mesh;
        if (!mesh.isValid()) {
            reportError("Attempted to draw disposed FNonIndexedMesh: " + mesh.getName());
            return;
        }

        boolean gl = DebugFlags.isOpenGl();
        if (gl) glStateSaver.saveVAO();
        try {
            if (!prepareDraw()) {
                return;
            }

            if (!bindMeshBuffers(mesh.getVertexDeclaration(), mesh.getVertexBuffer(), null, null, null)) {
                return;
            }

            mesh.draw(activeRenderPass);
            RenderGraphStats.recordDrawCall(mesh.getVertexCount());
        } finally {
            if (gl) glStateSaver.resetVAO();
        }
    }

    private void drawInstancedMesh(RenderCommands.InstancedDrawCommand cmd) {
        InstancedMesh mesh = cmd.mesh;
        int instanceCount = cmd.instanceCount;
        // A zero or negative instance count is dropped silently, even for a disposed mesh.
        if (instanceCount <= 0) {
            return;
        }
        if (!mesh.isValid()) {
            reportError("Attempted to draw disposed FInstancedMesh: " + mesh.getName());
            return;
        }

        boolean gl = DebugFlags.isOpenGl();
        if (gl) glStateSaver.saveVAO();
        try {
            if (!prepareDraw()) {
                return;
            }
            if (!bindMeshBuffers(
                    mesh.getVertexDeclaration(),
                    mesh.getVertexBuffer(),
                    mesh.getIndexBuffer(),
                    mesh.getIndexFormat(),
                    mesh.getInstanceBuffer())) {
                return;
            }

            mesh.drawInstances(activeRenderPass, instanceCount);
            // Example: 36 indices times 10 instances records 360; a non-indexed mesh uses its
            // vertex count instead.
            int primitiveCount = mesh.isIndexed() ? mesh.getIndexCount() : mesh.getVertexCount();
            RenderGraphStats.recordDrawCall(primitiveCount * instanceCount);
        } finally {
            if (gl) glStateSaver.resetVAO();
        }
    }

    private boolean bindMeshBuffers(
            VertexBufferBase vertexDeclaration,
            @Nullable GpuBuffer2 vertexBuffer,
            @Nullable GpuBuffer2 indexBuffer,
            @Nullable IndexType indexFormat,
            @Nullable GpuBuffer2 instanceBuffer) {
        // Plain meshes bind their buffers from offset zero.
        return bindMeshBuffersAt(vertexDeclaration, vertexBuffer, 0, indexBuffer, indexFormat, 0, instanceBuffer);
    }

    private boolean bindMeshBuffersAt(
            VertexBufferBase vertexDeclaration,
            @Nullable GpuBuffer2 vertexBuffer,
            long vertexOffset,
            @Nullable GpuBuffer2 indexBuffer,
            @Nullable IndexType indexFormat,
            long indexOffset,
            @Nullable GpuBuffer2 instanceBuffer) {
        // A missing pass gives false without a report; a missing current pipeline is reported.
        if (activeRenderPass == null) {
            return false;
        }

        if (currentPipeline == null) {
            return reportError("currentPipeline null when binding mesh buffers");
        }

        List<TextureFormat2> colorFormats = activeRenderPass.getColorFormats();
        TextureFormat2 depthFormat = activeRenderPass.getDepthFormat();
        ManagedResource2 pipelineWithDecl;
        try {
            // Compiles or fetches a pipeline keyed on the logical pipeline, vertex declaration,
            // pass color/depth formats and blend state. Compile, IO and state failures turn into a
            // reported false.
            pipelineWithDecl = pipelineCompiler.getOrCreatePipeline(
                    currentPipeline, vertexDeclaration, colorFormats, depthFormat, currentVertexLayout);
        } catch (ShaderCompileException | IOException | IllegalStateException e) {
            return reportErrorWithCause("Couldn't promote pipeline with vertex declaration", e);
        }

        // A pass that is not open also forces `setPipeline`, even if the compiled pipeline is
        // unchanged.
        boolean pipelineChanged = pipelineWithDecl != boundPipeline || !activeRenderPass.isOpen();
        if (pipelineChanged) {
            activeRenderPass.setPipeline(pipelineWithDecl);
            boundPipeline = pipelineWithDecl;
        }
        // Uniforms and textures are uploaded again after any pipeline change, since a new pipeline
        // needs its own bindings. Otherwise they are uploaded only when the program data differs.
        if (currentProgramData != null && uniformData != null && (pipelineChanged || boundProgramData != currentProgramData)) {
            uniformBinder.upload(
                    boundPipeline instanceof RhiGlPipeline p && p.getShaderProgram() instanceof ShaderProgramBridge impl
                            ? impl.getShaderProgram()
                            : null,
                    uniformData,
                    currentProgramData,
                    activeRenderPass);
            bindingTracker.bind(currentProgramData, resourceContext, activeRenderPass);
            boundProgramData = currentProgramData;
        }

        if (vertexBuffer != null) {
            activeRenderPass.bindVertexBuffer(0, vertexBuffer, vertexOffset);
        }
        if (instanceBuffer != null) {
            // Instance data goes to binding 1 after a vertex buffer, or to binding 0 when no
            // vertex buffer is bound.
            int instanceBinding = vertexBuffer == null ? 0 : 1;
            activeRenderPass.bindVertexBuffer(instanceBinding, instanceBuffer, 0);
        }

        // The index buffer needs both a buffer and a format; without one, only vertex buffers are
        // bound.
        if (indexBuffer != null && indexFormat != null) {
            activeRenderPass.bindIndexBuffer(indexBuffer, indexFormat, indexOffset);
        }
        return true;
    }

    /**
     * Unlike mesh draws, this path uses no VAO save. It passes the command's reported vertex and
     * index buffer sizes as the bind offsets.
     */
    private void drawMeshData(RenderCommands.MeshBuffers cmd) {
        GpuBuffer2 vertexBuffer = cmd.getVertexBuffer();
        if (vertexBuffer == null) {
            reportError("MeshData is null, this should never happen.");
            return;
        }

        // A missing pass, vertex layout, index buffer or index type skips the draw without a
        // report; only a null vertex buffer is reported.
        if (activeRenderPass == null) {
            return;
        }
        if (!prepareDraw()) {
            return;
        }

        VertexBufferBase decl = cmd.getVertexLayout();
        if (decl == null) {
            return;
        }

        GpuBuffer2 indexBuffer = cmd.getIndexBuffer();
        IndexType format = cmd.getIndexType();

        if (indexBuffer == null || format == null) return;

        if (!bindMeshBuffersAt(
                decl,
                vertexBuffer,
                cmd.getVertexBufferSize(),
                indexBuffer,
                format,
                cmd.getIndexBufferSize(),
                null)) {
            return;
        }

        int indexCount = cmd.indexCount;
        // Draws a single instance with the command's index count.
        activeRenderPass.drawIndexed(0, 0, indexCount, 1);
        RenderGraphStats.recordDrawCall(indexCount);
    }

    private void executeCallback(RenderCommands.SourceConsumerCommand cmd) {
        // Ending the source's batches right after the consumer flushes whatever it recorded before
        // later commands run.
        runAfterReset(() -> {
            cmd.consumer.accept(cmd.source);
            cmd.source.endAllBatches();
        });
    }

    /**
     * Only current and bound state is cleared, not the scheduled state, so the next draw rebinds
     * the same pipeline and data from scratch.
     */
    private void runAfterReset(Runnable runnable) {
        bindingTracker.release();
        clearCurrentState();
        runnable.run();
    }

    /**
     * The future is always completed: with the filled buffer on success, or exceptionally on a
     * missing texture, a small buffer or any failure.
     */
    private void readTexture(RenderCommands.ReadCommand cmd) {
        RhiTexture sourceTexture = resourceContext.getTexture(cmd.readInfo.sourceTexture);
        if (sourceTexture == null) {
            diagnostics.fail("Failed to acquire source texture for a read operation");
            cmd.readFuture.completeExceptionally(new IllegalStateException("Source texture unavailable"));
            return;
        }

        TextureFormat2 pixelFormat = cmd.readInfo.outputFormat;
        // Example: a 256×128 texture at 4 bytes per pixel needs 131072 bytes remaining in the
        // output buffer.
        int requiredSize = sourceTexture.getWidth() * sourceTexture.getHeight() * pixelFormat.getBytesPerPixel();
        if (cmd.readInfo.outputData.remaining() < requiredSize) {
            diagnostics.fail(
                    "Output data is not big enough for read: required={}, available={}",
                    requiredSize,
                    cmd.readInfo.outputData.remaining());
            cmd.readFuture.completeExceptionally(new IllegalArgumentException("Output buffer too small"));
            return;
        }

        try {
            DebugFlags.getInstance().getUploadQueue().downloadTextureInto(sourceTexture, 0, pixelFormat, cmd.readInfo.outputData);
            cmd.readFuture.complete(cmd.readInfo.outputData);
        } catch (Throwable t) {
            cmd.readFuture.completeExceptionally(t);
        }
    }

    /**
     * Missing textures are reported, textures closed during the frame are skipped with a warning,
     * and invalid regions end the command after `computeBounds` has reported them.
     */
    private void copyTexture(RenderCommands.BufferInfoCommand cmd) {
        BlitRequest info = cmd.info;

        TextureRegion4 srcRegion = (TextureRegion4) info.srcRegion;
        TextureRegion4 dstRegion = (TextureRegion4) info.dstRegion;

        RhiTexture srcTexture = resourceContext.getTexture(info.srcTexture);
        RhiTexture dstTexture = resourceContext.getTexture(info.dstTexture);

        if (srcTexture == null) {
            reportError("Failed to acquire source texture for a copy operation");
            return;
        }

        if (dstTexture == null) {
            reportError("Failed to acquire destination texture for a copy operation");
            return;
        }

        if (!srcTexture.isValid() || !dstTexture.isValid()) {
            LOG.warn(
                    "Skipping copy '{}' -> '{}': texture closed mid-frame",
                    info.srcTexture.getName(),
                    info.dstTexture.getName());
            return;
        }

        Bounds2i srcBounds = computeBounds(srcRegion, srcTexture);
        Bounds2i dstBounds = computeBounds(dstRegion, dstTexture);

        if (srcBounds == null || dstBounds == null) {
            return;
        }

        int srcWidth = srcBounds.x1 - srcBounds.x0;
        int srcHeight = srcBounds.y1 - srcBounds.y0;
        int dstWidth = dstBounds.x1 - dstBounds.x0;
        int dstHeight = dstBounds.y1 - dstBounds.y0;

        // Equal sizes allow a direct copy; otherwise the region has to be scaled with a blit.
        boolean canCopy = srcWidth == dstWidth && srcHeight == dstHeight;
        if (canCopy) {
            DebugFlags.getInstance()
                    .getUploadQueue()
                    .copyTexture(
                            srcTexture,
                            dstTexture,
                            RhiTextureCopyDesc.builder()
                                    .srcXOffset(srcBounds.x0).srcYOffset(srcBounds.y0)
                                    .srcLayer(0)
                                    .dstXOffset(dstBounds.x0).dstYOffset(dstBounds.y0)
                                    .dstLayer(0)
                                    .width(srcWidth).height(srcHeight).depth(1)
                                    .build());
        } else {
            // `blitTexture` looks up the textures and bounds again and applies its own depth/color
            // checks.
            blitTexture(info);
        }

        // Submitted after either path so that the queued copy or blit is sent to the GPU.
        DebugFlags.getInstance().getUploadQueue().submit();
    }

    /**
     * Depth and color textures cannot be mixed. A depth blit also needs the NEAREST filter and
     * exactly matching formats; each rule that fails is reported and stops the blit.
     */
    private void blitTexture(BlitRequest info) {
        RhiTexture srcTexture = resourceContext.getTexture(info.srcTexture);
        RhiTexture dstTexture = resourceContext.getTexture(info.dstTexture);

        if (srcTexture == null) {
            reportError("Failed to acquire source texture for a blit operation");
            return;
        }

        if (dstTexture == null) {
            reportError("Failed to acquire destination texture for a blit operation");
            return;
        }

        if (srcTexture.getDescriptor().getFormat().hasDepthAspect()
                != dstTexture.getDescriptor().getFormat().hasDepthAspect()) {
            reportError("Source and target textures must both be depth or both be color textures");
            return;
        }

        if (srcTexture.getDescriptor().getFormat().hasDepthAspect() && info.scalingFilter != FilterMode2.NEAREST) {
            reportError("Depth texture blitting only supports NEAREST filter");
            return;
        }

        if (srcTexture.getDescriptor().getFormat().hasDepthAspect()
                && srcTexture.getDescriptor().getFormat()
                        != dstTexture.getDescriptor().getFormat()) {
            reportError("When blitting depth textures, source and target texture formats must match exactly");
            return;
        }

        TextureRegion4 srcRegion = (TextureRegion4) info.srcRegion;
        TextureRegion4 dstRegion = (TextureRegion4) info.dstRegion;

        Bounds2i srcBounds = computeBounds(srcRegion, srcTexture);
        Bounds2i dstBounds = computeBounds(dstRegion, dstTexture);

        if (srcBounds == null || dstBounds == null) {
            return;
        }

        DebugFlags.getInstance()
                .getUploadQueue()
                .blitTexture(
                        srcTexture,
                        dstTexture,
                        RhiTextureBlitDesc.builder()
                                .srcRegion2D(srcBounds.x0, srcBounds.y0, srcBounds.x1, srcBounds.y1)
                                .srcLayer(0)
                                .dstRegion2D(dstBounds.x0, dstBounds.y0, dstBounds.x1, dstBounds.y1)
                                .dstLayer(0)
                                .filter(info.scalingFilter)
                                .build());
    }

    /**
     * The pipeline is compared by `equals`, the shader by its program descriptor, and program data
     * by identity. With nothing changed it returns true without binding; a new shader forces
     * `bindProgramData` even with the same data.
     */
    private boolean prepareDraw() {
        if (scheduledPipeline == null) {
            return reportError("Scheduled Pipeline is null");
        }
        if (scheduledProgramData == null) {
            return reportError("Scheduled Program Data is null");
        }

        boolean pipelineChanged = !scheduledPipeline.equals(currentPipeline);
        boolean shaderChanged =
                currentPipeline == null
                        || !scheduledPipeline.shaderProgramDesc.equals(currentPipeline.shaderProgramDesc);
        boolean programDataChanged = scheduledProgramData != currentProgramData;

        // `bindPipeline` only records the current pipeline; the actual GPU bind happens later in
        // `bindMeshBuffersAt`.
        if (pipelineChanged && !bindPipeline(scheduledPipeline)) {
            return false;
        }
        if (!shaderChanged && !programDataChanged) {
            return true;
        }
        return bindProgramData(scheduledProgramData);
    }

    /**
     * Also clears bound state and the pass pipeline, so the next draw both resolves and binds
     * again.
     */
    private void clearCurrentState() {
        currentPipeline = null;
        currentProgramData = null;
        clearBoundState();
    }

    /**
     * Clears scheduled state and blend state as well, but not `uniformData`, which `execute`
     * manages itself.
     */
    public void reset() {
        clearCurrentState();
        currentProgramData = null;
        scheduledPipeline = null;
        scheduledProgramData = null;
        currentVertexLayout = null;
    }

    /**
     * Only saves on OpenGL; `restoreGlState` resets the same items in reverse order.
     */
    private void saveGlState() {
        if (!DebugFlags.isOpenGl()) return;
        glStateSaver.saveProgram();
        glStateSaver.saveTextureUnit();
        glStateSaver.saveLegacyAlphaTest();
    }

    private void restoreGlState() {
        if (DebugFlags.isOpenGl()) {
            glStateSaver.resetLegacyAlphaTest();
            glStateSaver.resetTextureUnit();
            glStateSaver.resetProgram();
        }
        // Texture bindings are released on every backend, not only OpenGL.
        bindingTracker.release();
    }

    /**
     * Turns a failed bind into an exception for callers that cannot continue.
     */
    private void requirePipeline(RenderPipeline3 pipeline) {
        if (!bindPipeline(pipeline)) {
            throw new IllegalStateException("executeSetPipeline failed");
        }
    }

    /**
     * Needs an active pass; otherwise only the current pipeline field is set.
     */
    private boolean bindPipeline(RenderPipeline3 pipeline) {
        if (activeRenderPass == null) {
            return reportError("Pipeline bind without an active render pass");
        }
        currentPipeline = pipeline;
        return true;
    }

    private void requireProgramData(ShaderProgramData programData) {
        if (!bindProgramData(programData)) {
            throw new IllegalStateException("executeSetProgramData failed");
        }
    }

    /**
     * Requires a current pipeline and resolved uniform data, because uploads in
     * `bindMeshBuffersAt` depend on both.
     */
    private boolean bindProgramData(ShaderProgramData programData) {
        if (currentPipeline == null) {
            return reportError("No pipeline is set prior to setting up program data");
        }
        if (uniformData == null) {
            return reportError("No resolved uniform data was set");
        }
        currentProgramData = programData;
        return true;
    }

    /**
     * Same as `computeBounds`, but throws instead of returning null.
     */
    private Bounds2i requireBounds(TextureRegion4 region, RhiTexture texture) {
        Bounds2i bounds = computeBounds(region, texture);
        if (bounds == null) {
            throw new IllegalArgumentException("Invalid texture region");
        }
        return bounds;
    }

    /**
     * With `fullTexture` set, the whole texture is used. Otherwise right and bottom are exclusive
     * edges checked against the size: on a 256×256 texture, right=256 is accepted and right=257 is
     * reported.
     */
    private @Nullable Bounds2i computeBounds(TextureRegion4 region, RhiTexture texture) {
        if (region.fullTexture) {
            return new Bounds2i(0, 0, texture.getWidth(), texture.getHeight());
        }

        if (region.left < 0
                || region.top < 0
                || region.right < 0
                || region.right > texture.getWidth()
                || region.bottom < 0
                || region.bottom > texture.getHeight()) {
            String msg = String.format(
                    "Invalid texture region: [%d, %d] to [%d, %d] for texture %dx%d",
                    region.left,
                    region.top,
                    region.right,
                    region.bottom,
                    texture.getWidth(),
                    texture.getHeight());
            reportError(msg);
            return null;
        }

        return new Bounds2i(region.left, region.top, region.right, region.bottom);
    }

    /**
     * Reports what is missing; used by `assertReadyForDraw` before every draw command.
     */
    boolean isReadyForDraw() {
        if (scheduledPipeline == null) {
            return reportError("No pipeline scheduled before draw call");
        }
        if (scheduledProgramData == null) {
            return reportError("No program data scheduled before draw call");
        }
        return true;
    }

    void assertReadyForDraw() {
        if (!isReadyForDraw()) {
            throw new IllegalStateException("validateBeforeDraw failed");
        }
    }

}
