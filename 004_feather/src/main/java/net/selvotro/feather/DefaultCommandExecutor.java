/*
 * Replays a recorded DeferredCommandList against OpenGL, turning each RenderCommand into GL calls
 * through one instanceof dispatch. Pipeline and program-data commands only schedule state in
 * currentPipeline and currentProgramData. Each draw then calls prepareDraw, which fetches or
 * compiles the shader, applies pipeline state and uploads uniforms and textures only when they
 * differ from what was last bound. The bound* fields cache that GL-side state, and they are
 * dropped whenever a callback, buffer-source flush or render-target change may have disturbed it.
 * executeCommands brackets the run with state-tracker begin and end calls and clears all cached
 * state before and after it. Texture reads complete a future, and texture copies use
 * glCopyImageSubData where possible or fall back to a framebuffer blit.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlConst;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.List;

import net.minecraft.class_10859;
import net.minecraft.class_10865;
import net.minecraft.class_4597;
import net.minecraft.class_9801;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.ARBCopyImage;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class DefaultCommandExecutor {

    private static final NamedPreconditions debugLog = Assertions.assertThat("DefaultCommandExecutor");
    /**
     * Redundant-command scanning in validateCommandList runs only when both this flag and
     * traceEnabled are set.
     */
    private static final boolean checkRedundantCommands = RuntimeFlags.isDebugMode();
    /**
     * In development mode, render errors are also passed to throwIllegalState before they are
     * logged, so a misuse can surface at the failing call and not only as a warning.
     */
    private static final boolean traceEnabled = RuntimeFlags.isDevelopmentModeEnabled();
    private static final Logger LOGGER = DevLog.getLogger("DefaultCommandExecutor");

    private final ShaderCompiler shaderCompiler;
    private final FramebufferPool renderTargetPool;
    private final RenderStateListener glStateTracker;
    private final RenderPassTextureTracker textureSource;

    /**
     * Sends a render error to the debug log and the warning logger and always returns false, so a
     * boolean step can end with return reportRenderError(...).
     */
    private static boolean reportRenderError(String message) {
        if (traceEnabled) {
            debugLog.throwIllegalState(message);
        }
        debugLog.log(message);
        LOGGER.warn("[RENDER ERROR] {}", message);
        return false;
    }

    /**
     * Works like reportRenderError but for a caught exception. Only the exception's message is
     * logged, not its stack trace, and the result is always false.
     */
    private static boolean reportExceptionError(String context, Throwable exception) {
        if (traceEnabled) {
            debugLog.throwIllegalState("{}: {}", context, exception.getMessage());
        }
        debugLog.logFormat("{}: {}", context, exception.getMessage());
        LOGGER.warn("[RENDER ERROR] {}: {}", context, exception.getMessage());
        return false;
    }

    // Per-execution tracking state
    private final RenderStateApplier pipelineCache = new RenderStateApplier();
    /**
     * Uploads uniform values into the bound program from bindProgramData.
     */
    private final UniformUploader uniformBinder = new UniformUploader();
    /**
     * Binds the program's textures. It is released before each callback and at the end of a run.
     */
    private final TextureBinder2 bufferBinder = new TextureBinder2();

    /**
     * Non-null only while executeCommands runs; bindProgramData fails while it is null.
     */
    @Nullable
    private ResolvedUniformData resolvedUniforms;
    /**
     * Pipeline scheduled by the latest TargetCommand; it is not applied to GL until a draw.
     */
    private RenderPipeline3 currentPipeline;
    /**
     * Program data scheduled by the latest SourceCommand.
     */
    private ProgramUniforms currentProgramData;
    /**
     * Pipeline actually applied to GL, or null when it must be reapplied on the next draw.
     * prepareDraw compares it with currentPipeline using equals.
     */
    private RenderPipeline3 boundPipeline;
    /**
     * Program data last uploaded. It is compared by reference, so every new recorded copy triggers
     * a re-upload.
     */
    private ProgramUniforms boundProgramData;
    /**
     * Program made current by bindPipeline. Its key decides whether uniforms must be re-uploaded
     * for a new shader.
     */
    private ShaderProgram boundProgram;
    /**
     * Render target set by the last ObjectCommand; bindPipeline applies its blend state when it is
     * non-null.
     */
    private ObjectRef currentRenderTarget;

    /**
     * The texture tracker comes from the caller. The shader compiler and framebuffer pool come
     * from GuiceServices, and the state listener is the shared NestedStateManager instance.
     */
    public DefaultCommandExecutor(RenderPassTextureTracker textureSource) {
        this.textureSource = textureSource;
        this.shaderCompiler = GuiceServices.getInstance(ShaderCompiler.class);
        this.renderTargetPool = GuiceServices.getInstance(FramebufferPool.class);
        this.glStateTracker = NestedStateManager.instance;
    }

    private final QueryBackend stateSnapshot = GlCompatBridge.getInstance().getQueryBackend();

    /**
     * Debug-only scan that warns when a pipeline or program-data command follows another of the
     * same kind with no draw in between. For example, [TargetCommand, TargetCommand, ItemCommand]
     * warns at index 1. It only logs; the list still runs unchanged.
     */
    private void validateCommandList(List<RenderCommand> commands) {
        if (!checkRedundantCommands) {
            return;
        }
        if (!traceEnabled) {
            return;
        }

        boolean hasPipeline = false;
        boolean hasProgramData = false;

        for (int i = 0; i < commands.size(); i++) {
            RenderCommand command = commands.get(i);
            if (command instanceof CommandTypes.TargetCommand) {
                if (hasPipeline) {
                    LOGGER.warn("Command list contains redundant SetPipeline at index {} without a draw in between. " +
                            "Previous SetPipeline will be overridden without effect.", i);
                }
                hasPipeline = true;
            } else if (command instanceof CommandTypes.SourceCommand) {
                if (hasProgramData) {
                    LOGGER.warn("Command list contains redundant SetProgramData at index {} without a draw in between. " +
                            "Previous SetProgramData will be overridden without effect.", i);
                }
                hasProgramData = true;
            } else if (command instanceof CommandTypes.MeshCommand
                    || command instanceof CommandTypes.BufferSourceCommand
                    || command instanceof CommandTypes.ItemCommand
                    || command instanceof CommandTypes.StateCommand
                    || command instanceof CommandTypes.IndexedCommand) {
                // Every draw kind, including a buffer-source flush, consumes the scheduled state.
                // Callbacks, copies, markers and scissor commands do not reset it.
                hasPipeline = false;
                hasProgramData = false;
            }
        }
    }

    /**
     * Execute all commands in the command list.
     */
    public void executeCommands(DeferredCommandList deferred, @Nullable ResolvedUniformData uniforms) {
        // The order matters. The list is validated first, the uniforms are stored before any bind
        // can need them, and the state is reset before the tracker begin calls.
        List<RenderCommand> commands = deferred.getCommands();
        validateCommandList(commands);
        this.resolvedUniforms = uniforms;
        // Clears bound state left from a previous run, so the first draw rebinds everything even
        // when its pipeline equals the last one used.
        reset();
        beginCommandExecution();
        try {
            for (RenderCommand command : commands) {
                dispatchCommand(command);
            }
            // The latch is tripped only after every command ran without throwing. On an exception,
            // the finally block still restores state, but this run does not trip the result.
            deferred.getResultHandle().trip();
        } finally {
            // Cleanup runs even if a command throws. resolvedUniforms is nulled last, so no
            // uniform data outlives the run.
            endCommandExecution();
            reset();
            this.resolvedUniforms = null;
        }
    }

    /**
     * Unified dispatch — routes each RenderCommand subtype to the appropriate handler.
     */
    private void dispatchCommand(RenderCommand command) {
        // Setting a pipeline or program data only records it; GL is touched at the next draw
        // through prepareDraw.
        if (command instanceof CommandTypes.TargetCommand setPipeline) {
            currentPipeline = setPipeline.target;
        } else if (command instanceof CommandTypes.SourceCommand setProgramData) {
            currentProgramData = setProgramData.source;
        } else if (command instanceof CommandTypes.MeshCommand drawBuffer) {
            // Each draw kind first checks that a pipeline and program data are both scheduled.
            // validateBeforeDraw throws IllegalStateException otherwise, which aborts the rest of
            // the list.
            validateBeforeDraw();
            executeDrawBuffer(drawBuffer);
        } else if (command instanceof CommandTypes.BufferSourceCommand flush) {
            executeFlushBufferSource(flush);
        } else if (command instanceof CommandTypes.RunnableCommand enqueue) {
            // Arbitrary callbacks go through executeCallbackSafe, so the cached bound state is
            // discarded afterwards.
            executeCallbackSafe(enqueue.action);
        } else if (command instanceof CommandTypes.AsyncReadCommand readTexture) {
            readTexture(readTexture);
        } else if (command instanceof CommandTypes.ReferenceCommand blitTexture) {
            copyTexture(blitTexture);
        } else if (command instanceof CommandTypes.LabelCommand pushDebugGroup) {
            GlDebugMarkers.pushGroup(pushDebugGroup.label);
        } else if (command instanceof CommandTypes.NameCommand popDebugGroup) {
            GlDebugMarkers.popGroup(popDebugGroup.name);
        } else if (command instanceof CommandTypes.ItemCommand draw) {
            validateBeforeDraw();
            executeDrawIndexedMesh(draw);
        } else if (command instanceof CommandTypes.StateCommand drawNonIndexed) {
            validateBeforeDraw();
            executeDrawNonIndexedMesh(drawNonIndexed);
        } else if (command instanceof CommandTypes.IndexedCommand drawInstanced) {
            validateBeforeDraw();
            executeDrawInstancedMesh(drawInstanced);
        } else if (command instanceof CommandTypes.ScissorCommand setScissor) {
            executeSetScissor(setScissor);
        } else if (command instanceof CommandTypes.ViewportCommand clearColor) {
            executeClearColor(clearColor);
        } else if (command instanceof CommandTypes.ObjectCommand setRenderTarget) {
            executeSetRenderTarget(setRenderTarget);
        }
    }

    private void executeSetRenderTarget(CommandTypes.ObjectCommand command) {
        // The target is only stored here. Its blend state is applied by bindPipeline, and clearing
        // boundPipeline forces that call on the next draw.
        currentRenderTarget = command.object;
        // discard last bound pipeline so it is applied again on the next draw
        boundPipeline = null;
    }

    /**
     * The coordinates go straight to glScissor, so they follow GL window space with the origin at
     * the lower left.
     */
    private void executeSetScissor(CommandTypes.ScissorCommand command) {
        if (command.enabled) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            GL11.glScissor(command.x, command.y, command.width, command.height);
        } else {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * The command's x, y, width and height are passed as red, green, blue and alpha. Only the
     * color buffer is cleared, and an enabled scissor rectangle limits the clear.
     */
    private void executeClearColor(CommandTypes.ViewportCommand command) {
        GL11.glClearColor(command.x, command.y, command.width, command.height);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Execute a RhiIndexedMesh draw command.
     */
    private void executeDrawIndexedMesh(CommandTypes.ItemCommand command) {
        IndexedMesh mesh = command.item;
        // A disposed mesh is reported and skipped before any GL state is touched.
        if (!mesh.isValid()) {
            reportRenderError("Attempted to draw disposed RhiIndexedMesh: " + mesh.getName());
            return;
        }

        // The viewport notification is paired with onDisableViewport in the finally block, just as
        // bind is paired with unbind. An early return after a failed prepareDraw therefore still
        // restores both.
        glStateTracker.onEnableViewport();
        try {
            // The mesh is bound before prepareDraw, so pipeline state and uniforms are applied
            // with the mesh's buffers already bound.
            mesh.bind();
            if (!prepareDraw()) {
                return;
            }
            mesh.drawBound2();
            // The stats receive the index count of the draw.
            RenderGraphStats.addBytes(mesh.getIndexCount());
        } finally {
            mesh.unbind();
            glStateTracker.onDisableViewport();
        }
    }

    /**
     * Execute a RhiNonIndexedMesh draw command.
     */
    private void executeDrawNonIndexedMesh(CommandTypes.StateCommand command) {
        NonIndexedMesh mesh = command.state;
        if (!mesh.isValid()) {
            reportRenderError("Attempted to draw disposed RhiNonIndexedMesh: " + mesh.getName());
            return;
        }

        glStateTracker.onEnableViewport();
        try {
            mesh.bind();
            if (!prepareDraw()) {
                return;
            }
            mesh.drawBound2();
            // Non-indexed draws add their vertex count to the stats.
            RenderGraphStats.addBytes(mesh.getVertexCount());
        } finally {
            mesh.unbind();
            glStateTracker.onDisableViewport();
        }
    }

    /**
     * Execute a RhiInstancedMesh draw command.
     */
    private void executeDrawInstancedMesh(CommandTypes.IndexedCommand command) {
        InstancedMesh mesh = command.handle;
        int instances =command.index;
        // A count of zero or less skips the draw silently, before the validity check, so a
        // disposed mesh drawn zero times reports nothing.
        if (instances <= 0) {
            return;
        }
        if (!mesh.isValid()) {
            reportRenderError("Attempted to draw disposed RhiInstancedMesh: " + mesh.getName());
            return;
        }

        glStateTracker.onEnableViewport();
        try {
            mesh.bind();
            if (!prepareDraw()) {
                return;
            }
            mesh.drawBoundInstances(instances);
            // Stats add the per-instance element count times the instances. For example, 36
            // indices and 10 instances add 360; a non-indexed mesh uses its vertex count.
            RenderGraphStats.addBytes(mesh.isIndexed() ? mesh.getIndexCount() * instances : mesh.getVertexCount() * instances);
        } finally {
            mesh.unbind();
            glStateTracker.onDisableViewport();
        }
    }

    /**
     * Execute a DrawBuffer command.
     */
    private void executeDrawBuffer(CommandTypes.MeshCommand command) {
        class_9801 meshData = command.meshData;
        // A null mesh is reported and skipped; nothing needs closing in that case.
        if (meshData == null) {
            reportRenderError("MeshData is null, this should never happen.");
            return;
        }
        try {
            VertexFormat vertexFormat = meshData.method_60822().comp_749();
            // Vertex data is uploaded on every execution; nothing is cached between draws.
            GpuBuffer gpuBuffer = vertexFormat.uploadImmediateVertexBuffer(meshData.method_60818());
            GpuBuffer indexBuffer;
            VertexFormat.class_5595 indexType;
            // Without index data, a shared sequential index buffer sized for the draw's count is
            // used with that buffer's own index type. Otherwise the mesh's indices are uploaded,
            // and the index type declared by the mesh is used.
            if (meshData.method_60821() == null) {
                RenderSystem.class_5590 shapeIndexBuffer = RenderSystem.getSequentialBuffer(meshData.method_60822().comp_752());
                indexBuffer = shapeIndexBuffer.method_68274(meshData.method_60822().comp_751());
                indexType = shapeIndexBuffer.method_31924();
            } else {
                indexBuffer = vertexFormat.uploadImmediateIndexBuffer(meshData.method_60821());
                indexType = meshData.method_60822().comp_753();
            }

            ((class_10865) RenderSystem.getDevice())
                    .method_68402()
                    .method_68428(vertexFormat, (class_10859) gpuBuffer);
            // The uploaded vertex buffer is first handed to the device together with the format.
            // The index buffer is then bound to GL_ELEMENT_ARRAY_BUFFER directly through
            // GlStateManager.
            GlStateManager._glBindBuffer(GlConst.GL_ELEMENT_ARRAY_BUFFER, ((class_10859) indexBuffer).field_57842);

            if (!prepareDraw()) {
                return;
            }
            // After a successful prepareDraw, boundPipeline is non-null: either bindPipeline just
            // set it, or it already equalled currentPipeline.
            RenderPipeline3 renderPipeline = this.boundPipeline;
            int count = meshData.method_60822().comp_751();
            // The draw mode comes from getComponentCount on the bound pipeline's renderMode. The
            // draw starts at offset 0 of the bound index buffer.
            GL11.glDrawElements(getComponentCount(renderPipeline.renderMode), count, GlConst.toGl(indexType), 0L);
            RenderGraphStats.addBytes(count);
        } finally {
            // The mesh data is closed on every path after the null check, including a failed
            // prepareDraw or an exception.
            meshData.close();
        }
    }

    /**
     * Execute a FlushBufferSource command.
     */
    private void executeFlushBufferSource(CommandTypes.BufferSourceCommand command) {
        // The callback fills the buffer source, and then the batch is ended according to its type.
        // All of it runs inside executeCallbackSafe, so the next draw rebinds pipeline, program
        // and uniforms.
        executeCallbackSafe(() -> {
            command.callback.accept(command.bufferSource);
            if (command.bufferSource instanceof class_4597.class_4598) {
                ((class_4597.class_4598) command.bufferSource).method_22993();
            } else if (command.bufferSource instanceof RenderBufferSource) {
                ((RenderBufferSource) command.bufferSource).endBatch();
            } else {
                // An unsupported type is only reported after the callback has already run, and its
                // batch is not ended.
                reportRenderError("Unsupported MultiBufferSource type: " + command.bufferSource.getClass());
            }
        });
    }

    /**
     * Execute a callback with proper resource cleanup.
     */
    private void executeCallbackSafe(Runnable action) {
        // This executor's texture bindings are released before the action runs.
        bufferBinder.release();
        try {
            action.run();
        } finally {
            // Whether the action returns or throws, the bound state is forgotten, so the next draw
            // reapplies pipeline, program and uniforms. Exceptions still propagate to
            // executeCommands.
            boundPipeline = null;
            boundProgramData = null;
            boundProgram = null;
        }
    }

    /**
     * Execute a ReadTexturePixels command.
     */
    private void readTexture(CommandTypes.AsyncReadCommand command) {
        Texture texture = textureSource.getTexture(command.owner.resourceKey);
        // A missing texture fails the future with IllegalStateException, and the error is also
        // reported.
        if (texture == null) {
            command.result.completeExceptionally(new IllegalStateException("Texture not available for read"));
            reportRenderError("Failed to acquire texture for a read operation");
            return;
        }
        // These tracker hooks bracket the texture bind. The finally call pairs with this one on
        // every path, including the return for a too-small buffer.
        glStateTracker.onSetDepthFunc(GL11.GL_TEXTURE_2D);
        try {
            GlStateManager._bindTexture(((GlRhiTexture) texture).getId());

            // The size check assumes four bytes per texel. For example, a 256x128 texture needs
            // 131072 bytes remaining in the output buffer.
            int requiredSize = texture.getWidth() * texture.getHeight() * 4;

            // A buffer that is too small fails the future with IllegalArgumentException before GL
            // writes anything.
            if (command.owner.data.remaining() < requiredSize) {
                debugLog.logFormat("Output data is not big enough for read: required={}, available={}", requiredSize, command.owner.data.remaining());
                command.result.completeExceptionally(new IllegalArgumentException("Output buffer too small"));
                return;
            }

            // glGetTexImage reads mip level 0 into the buffer using the payload's layout and type
            // enums. The same buffer then completes the future.
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, command.owner.layout.getGlEnum(), command.owner.drawMode.getGlEnum(), command.owner.data);
            command.result.complete(command.owner.data);
        } finally {
            glStateTracker.onDisableCull();
        }
    }

    /**
     * Execute a CopyTextureToTexture command.
     */
    private void copyTexture(CommandTypes.ReferenceCommand command) {
        TextureBlit blit = command.reference;
        // Both regions are cast to RegionBounds, so any other TextureRegion implementation fails
        // here with ClassCastException.
        RegionBounds sourceRegion = (RegionBounds) blit.sourceRegion;
        RegionBounds targetRegion = (RegionBounds) blit.targetRegion;
        Texture source = textureSource.getTexture(blit.sourceTexture);
        Texture target = textureSource.getTexture(blit.targetTexture);

        if (source == null) {
            reportRenderError("Failed to acquire source texture for a copy operation");
            return;
        }
        if (target == null) {
            reportRenderError("Failed to acquire destination texture for a copy operation");
            return;
        }

        // Each region is resolved against its own texture. An invalid region has already been
        // reported by resolveTextureRegion, and the copy is dropped.
        PixelRegion effectiveSourceRegion = resolveTextureRegion(sourceRegion, source);
        PixelRegion effectiveTargetRegion = resolveTextureRegion(targetRegion, target);
        if (effectiveSourceRegion == null || effectiveTargetRegion == null) {
            return;
        }

        // Each size is end minus start. For example, a full region on a 256x256 texture resolves
        // to (0,0,256,256), which gives 256 by 256.
        int srcWidth = effectiveSourceRegion.x1 - effectiveSourceRegion.x0;
        int srcHeight = effectiveSourceRegion.y1 - effectiveSourceRegion.y0;
        int destWidth = effectiveTargetRegion.x1 - effectiveTargetRegion.x0;
        int destHeight = effectiveTargetRegion.y1 - effectiveTargetRegion.y0;

        // glCopyImageSubData needs the ARB extension or GL 4.3. A size mismatch, missing support
        // or a target whose storage is not owned falls back to blitTexture, which can scale.
        boolean hasArbCopyImages = GL.getCapabilities().GL_ARB_copy_image || GL.getCapabilities().OpenGL43;
        boolean sizesMatch = srcWidth == destWidth && srcHeight == destHeight;
        boolean textureStorageWritable = ((GlRhiTexture) target).isStorageOwned();

        if (!sizesMatch || !hasArbCopyImages || !textureStorageWritable) {
            blitTexture(blit);
            return;
        }

        // Copies level 0, one layer deep, at the source size; the check above guarantees the
        // target region has the same size.
        ARBCopyImage.glCopyImageSubData(
                ((GlRhiTexture) source).getId(),
                GL11.GL_TEXTURE_2D,
                0,
                effectiveSourceRegion.x0,
                effectiveSourceRegion.y0,
                0,
                ((GlRhiTexture) target).getId(),
                GL11.GL_TEXTURE_2D,
                0,
                effectiveTargetRegion.x0,
                effectiveTargetRegion.y0,
                0,
                srcWidth,
                srcHeight,
                1
        );
    }

    /**
     * Blit from one texture to another with filtering.
     */
    private void blitTexture(TextureBlit blit) {
        TextureFilter textureFilter = blit.filter;
        int filter = textureFilter.getGlEnum();

        // The textures and regions are looked up again here, because copyTexture passes only the
        // TextureBlit.
        Texture source = textureSource.getTexture(blit.sourceTexture);
        Texture target = textureSource.getTexture(blit.targetTexture);

        if (source == null) {
            reportRenderError("Failed to acquire source texture for a blit operation");
            return;
        }
        if (target == null) {
            reportRenderError("Failed to acquire destination texture for a blit operation");
            return;
        }

        // Validate texture format compatibility - both must be depth or both must be color
        boolean sourceIsDepth = source.getDesc().getFormat().isDepth();
        boolean targetIsDepth = target.getDesc().getFormat().isDepth();
        // A blit cannot mix a depth texture with a color texture; the pair is reported and
        // skipped.
        if (sourceIsDepth != targetIsDepth) {
            reportRenderError("Source and target textures must both be depth or both be color textures");
            return;
        }

        // GL_NEAREST is mandatory for depth blitting
        if (sourceIsDepth && textureFilter != TextureFilter.NEAREST) {
            reportRenderError("Depth texture blitting only supports GL_NEAREST filter");
            return;
        }

        // At this point source and target agree on being depth or color, so the source alone
        // decides the depth case.
        boolean depth = source.getDesc().getFormat().isDepth();
        if (depth) {
            // if we're depth
            TextureFormat sourceFormat = source.getDesc().getFormat();
            TextureFormat destFormat = target.getDesc().getFormat();

            // Depth formats must be identical, not merely both depth.
            if (sourceFormat != destFormat) {
                reportRenderError("When blitting depth textures, source and target texture formats must match exactly");
                return;
            }
        }

        // This call is paired with onEndOutputBind in the finally block, which also runs when a
        // region turns out to be invalid.
        glStateTracker.onBeginOutputBind();

        try {
            // create the backing FBO for the source
            GlFramebuffer sourceFramebuffer = renderTargetPool.acquireWithDepth("BlitSource", source, null);

            // create the backing FBO for the target
            GlFramebuffer destFramebuffer = renderTargetPool.acquireWithDepth("BlitDest", target, null);

            // bind the framebuffers to their respective targets
            GlStateUtil.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceFramebuffer.getResourceId());
            GlStateUtil.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destFramebuffer.getResourceId());

            // Determine blit mask based on whether we're copying depth or color
            int mask = source.getDesc().getFormat().isDepth() ? GL11.GL_DEPTH_BUFFER_BIT : GL11.GL_COLOR_BUFFER_BIT;

            // include the stencil bit when the format has a stencil component
            if (source.getDesc().getFormat().hasStencil()) {
                LOGGER.warn("The depth buffer has stencil component, adding STENCIL_BUFFER_BIT to blit mask." +
                        "This is failsafe, so if this happens we should probably investigate why stencil is involved in the first place.");
                // Only the source format is checked for stencil; for depth blits the formats are
                // already known to match.
                mask |= GL11.GL_STENCIL_BUFFER_BIT;
            }

            // blit the two regions
            RegionBounds sourceRegion = (RegionBounds) blit.sourceRegion;
            RegionBounds targetRegion = (RegionBounds) blit.targetRegion;
            PixelRegion effectiveSourceRegion = resolveTextureRegion(sourceRegion, source);
            PixelRegion effectiveTargetRegion = resolveTextureRegion(targetRegion, target);
            // Regions are resolved only after both framebuffers are bound. An invalid region
            // returns through the finally block.
            if (effectiveSourceRegion == null || effectiveTargetRegion == null) return;
            // glBlitFramebuffer scales when the two rectangles differ in size, using the filter;
            // depth blits were limited to NEAREST above.
            ARBFramebufferObject.glBlitFramebuffer(effectiveSourceRegion.x0, effectiveSourceRegion.y0, effectiveSourceRegion.x1, effectiveSourceRegion.y1,
                    effectiveTargetRegion.x0, effectiveTargetRegion.y0, effectiveTargetRegion.x1, effectiveTargetRegion.y1,
                    mask, filter);

        } finally {
            glStateTracker.onEndOutputBind();
        }
    }

    /**
     * Prepare for draw: ensure pipeline and program data are bound.
     */
    private void requireDrawReady() {
        if (!prepareDraw()) {
            throw new IllegalStateException("prepareDraw failed");
        }
    }

    /**
     * Applies the scheduled state lazily. The pipeline is rebound only when it differs by equals
     * from boundPipeline. Uniforms and textures are re-uploaded when the shader key changed or the
     * program data is a different object.
     */
    private boolean prepareDraw() {
        if (currentPipeline == null) {
            return reportRenderError("Scheduled Pipeline is null");
        }
        if (currentProgramData == null) {
            return reportRenderError("Scheduled Program Data is null");
        }

        boolean pipelineChanged = !currentPipeline.equals(boundPipeline);
        // Computed before bindPipeline runs, so it compares against the program used by the
        // previous draw.
        boolean shaderChanged = boundProgram == null || !currentPipeline.shader.equals(boundProgram.getKey());
        boolean programDataChanged = currentProgramData != boundProgramData;

        if (pipelineChanged && !bindPipeline(currentPipeline)) {
            return false;
        }

        // A new pipeline with the same shader and the same program-data object skips the upload. A
        // shader change always re-uploads, because GL keeps uniform values per program.
        if ((shaderChanged || programDataChanged) && !bindProgramData(currentProgramData)) {
            return false;
        }

        return true;
    }

    // === State management (pipeline, program data) ===

    public void reset() {
        // Clears both the scheduled and the bound state without touching GL, so the next draw
        // rebinds from scratch.
        boundPipeline = null;
        boundProgram = null;
        boundProgramData = null;
        currentPipeline = null;
        currentProgramData = null;
        currentRenderTarget = null;
    }

    private void beginCommandExecution() {
        // These tracker notifications open the run; endCommandExecution issues the matching
        // disable calls in reverse order.
        glStateTracker.onEnableScissor();
        glStateTracker.onEnableBlend();
        glStateTracker.onEnableLighting();
    }

    private void endCommandExecution() {
        // The cache undoes only what the last bound pipeline applied; if nothing was bound,
        // nothing is reset.
        if (boundPipeline != null) {
            pipelineCache.reset(boundPipeline);
        }
        glStateTracker.onDisableLighting();
        glStateTracker.onDisableBlend();
        glStateTracker.onDisableScissor();
        bufferBinder.release();
    }

    private void setPipelineChecked(RenderPipeline3 pipeline) {
        if (!bindPipeline(pipeline)) {
            throw new IllegalStateException("executeSetPipeline failed");
        }
    }

    private boolean bindPipeline(RenderPipeline3 pipeline) {
        ShaderKey requestedShaderKey = pipeline.shader;
        ShaderProgram program;
        try {
            // A compile or IO failure is reported and returns false with boundPipeline and
            // boundProgram unchanged. prepareDraw then stops and the draw is skipped.
            program = shaderCompiler.getOrCompile(requestedShaderKey);
        } catch (ShaderCompileException | IOException e) {
            return reportExceptionError("Couldn't compile shader: " + requestedShaderKey, e);
        }

        // Pipeline state is applied before the program becomes current. The render target's blend
        // state is layered on top when a target is set.
        pipelineCache.apply(pipeline);
        if (currentRenderTarget != null) {
            pipelineCache.applyBlend(currentRenderTarget);
        }

        GlStateUtil.useProgram(program.getGlId());
        // These fields are recorded only after every step has succeeded.
        this.boundProgram = program;
        this.boundPipeline = pipeline;
        return true;
    }

    private void setProgramDataChecked(ProgramUniforms programData) {
        if (!bindProgramData(programData)) {
            throw new IllegalStateException("executeSetProgramData failed");
        }
    }

    private boolean bindProgramData(ProgramUniforms data) {
        // Needs a program from bindPipeline and resolved uniforms from executeCommands. If either
        // is missing, the error is reported and false is returned with boundProgramData unchanged,
        // so the next draw tries again.
        if (boundProgram == null) {
            return reportRenderError("No shader program is set prior to setting up program data");
        }

        // Upload uniforms from program data to the shader program
        if (resolvedUniforms != null) {
            uniformBinder.uploadUniforms(boundProgram, resolvedUniforms, data);
        } else {
            return reportRenderError("No resolved uniform data was set");
        }
        // Bind the textures used by the program
        bufferBinder.bindTextures(boundProgram.getData(), textureSource);

        this.boundProgramData = data;
        return true;
    }

    private PixelRegion requireTextureRegion(RegionBounds region, Texture texture) {
        PixelRegion effectiveRegion = resolveTextureRegion(region, texture);
        if (effectiveRegion == null) {
            throw new IllegalArgumentException("Invalid texture region");
        }
        return effectiveRegion;
    }

    @Nullable
    private PixelRegion resolveTextureRegion(RegionBounds region, Texture texture) {
        // A full region spans the whole texture; for example, a 64x32 texture gives (0,0,64,32).
        if (region.full) {
            return new PixelRegion(0, 0, texture.getWidth(), texture.getHeight());
        }

        int srcX0 = region.x0;
        int srcY0 = region.y0;
        int srcX1 = region.x1;
        int srcY1 = region.y1;

        // No coordinate may be negative, and x1 and y1 may not exceed the width and height. For
        // example, (10,5,74,20) on a 64x32 texture is reported and yields null.
        if (srcX0 < 0 || srcY0 < 0 || srcX1 < 0 || srcX1 > texture.getWidth() || srcY1 < 0 || srcY1 > texture.getHeight()) {
            reportRenderError(String.format(
                    "Invalid texture region: [%d, %d] to [%d, %d] for texture %dx%d",
                    srcX0, srcY0, srcX1, srcY1,
                    texture.getWidth(), texture.getHeight()
            ));
            return null;
        }

        // The bounds are kept as given; they are neither reordered nor clamped.
        return new PixelRegion(srcX0, srcY0, srcX1, srcY1);
    }

    // === Validation ===

    boolean hasPipelineAndProgramData() {
        // Reports which of the two is missing and returns false; validateBeforeDraw turns that
        // result into an exception.
        if (currentPipeline == null) {
            return reportRenderError("No pipeline scheduled before draw call");
        }
        if (currentProgramData == null) {
            return reportRenderError("No program data scheduled before draw call");
        }
        return true;
    }

    void validateBeforeDraw() {
        if (!hasPipelineAndProgramData()) {
            throw new IllegalStateException("validateBeforeDraw failed");
        }
    }

    /**
     * Maps the pipeline's draw mode to the GL primitive type passed to {@link GL11#glDrawElements}.
     */
    public static int getComponentCount(VertexFormatHolder holder) {
        // The result is the mode argument to glDrawElements. Three modes share the value 4, and
        // any unlisted mode throws IllegalArgumentException.
        return switch (holder.vertexFormat) {
            case field_27377 -> 4;
            case field_29344 -> 1;
            case field_29345 -> 3;
            case field_27379 -> 4;
            case field_27380 -> 5;
            case field_27381 -> 6;
            case field_27382 -> 4;
            default -> throw new IllegalArgumentException();
        };
    }
}
