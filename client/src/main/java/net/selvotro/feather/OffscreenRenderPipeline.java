package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.selvotro.feather.renderer.debug.renderdoc.RenderDocCaptureScope;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Render graph setup for scheduled offscreen render requests.
 *
 * <p>Color target ownership:</p>
 * <pre>
 *   Per-frame: TextureHandle declared on the RenderGraphBuilder
 *   Persistent: RhiTexture wrapped in a ManagedResource&lt;RhiTexture&gt; and handed to the texture callback
 * </pre>
 */
@Singleton
public class OffscreenRenderPipeline extends RenderPass2<OffscreenRenderPipeline.RenderJob> {

    /**
     * Logger for this pipeline, named after scheduled offscreen rendering.
     */
    private static final Logger LOGGER =
            LoggerFactory2.createAllLevelLogger("ScheduledOffscreenRenderPipeline");

    /**
     * Records the graph for one job. A cancel requested before setup marks the job cancelled and
     * adds no passes. Otherwise the handle moves to rendering, the targets are declared, and the
     * main and completion passes are added.
     */
    @Override
    public void build(RenderGraphBuilder builder, RenderJob data) {
        final ScheduledRenderRequest request = data.request;
        final ScheduledRenderHandle handle = data.handle;

        // Check cancellation before scheduling
        if (handle.isCancelRequested()) {
            handle.markCancelled();
            return;
        }

        // Mark as rendering
        handle.markRendering();

        // Color target — per-frame or persistent
        TextureHandle colorHandle = createColorHandle(builder, data);
        // A null handle means createColorHandle already called handle.fail, so it must not be
        // failed again here.
        if (colorHandle == null) {
            return; // creation failed, handle was already marked as failed
        }

        // Depth is optional. A null depth handle makes setupPass use DepthLoadOp.none().
        TextureHandle depthHandle = createDepthHandle(builder, request);

        // One flag is shared by the producer executors and the completion pass. The first producer
        // failure stops later producers and makes completion only release resources.
        final AtomicBoolean renderFailed = new AtomicBoolean(false);

        // If setup throws after a persistent texture was registered, the catch closes it. Nothing
        // else would reach it, because no completion pass runs.
        try {
            // Main pass — camera, scene, command production
            setupPass(builder, data, colorHandle, depthHandle, renderFailed);

            // Completion — texture callback or data readback
            setupCompletion(builder, data, colorHandle, renderFailed);
        } catch (Exception e) {
            LOGGER.error("Render graph setup failed for '{}': {}",
                    request.getName(), e.getMessage(), e);
            // Release any ManagedResource we may hold
            data.releaseTexture();
            handle.fail(e);
        }
    }

    // ========== Color handle creation (per-frame vs persistent) ==========

    /**
     * Creates the color {@link TextureHandle} for this render.
     *
     * <ul>
     *   <li><b>Per-frame</b> (no texture callback): declared on the builder from the
     *       output descriptor.</li>
     *   <li><b>Persistent</b> (texture callback present): a new RhiTexture registered
     *       via {@link ValueHandler} + {@link ManagedResource#create}.
     *       The ManagedResource is stored on {@code data} and handed to the callback in
     *       the completion pass.</li>
     * </ul>
     *
     * @return the TextureHandle, or {@code null} if creation failed
     *         (handle already marked as failed)
     */
    @Nullable
    private TextureHandle createColorHandle(RenderGraphBuilder builder, RenderJob data) {
        final ScheduledRenderRequest request = data.request;
        final ScheduledRenderHandle handle = data.handle;

        // A request without a texture callback gets a per-frame target, whether or not it has a
        // data callback.
        if (!request.hasTextureCallback()) {
            // Per-frame: declared on the builder
            return builder.load(request.getName() + "/Color", request.getOutputDescriptor());
        }

        // Persistent: user takes ownership via ManagedResource
        try {
            // Created outside the graph, so it outlives the frame. From here on, only the
            // ManagedResource stored on data closes it.
            RhiTexture texture = RhiTexture.create(
                    request.getName() + "/Color", request.getOutputDescriptor());

            ValueHandler lifetimeManager = GuiceServices.getInstance(ValueHandler.class);

            // Register with the lifetime manager, closing the texture on cleanup
            data.pendingTexture = ManagedResource.create(
                    lifetimeManager,
                    request.getName(),
                    texture,
                    request.getTextureLifetimeMs(),
                    null,
                    RhiTexture::close,
                    null
            );

            // Hand the texture's engine handle to the render graph
            return builder.load(request.getName() + "/Color", texture.getHandle());
        } catch (Exception e) {
            // The handle is failed here, and null tells execute to stop without failing it again.
            LOGGER.error("Failed to create persistent texture: {}", request.getName(), e);
            handle.fail(e);
            return null;
        }
    }

    // ========== Depth handle ==========

    @Nullable
    private TextureHandle createDepthHandle(RenderGraphBuilder builder,
                                             ScheduledRenderRequest request) {
        if (request.getDepthDescriptor() == null) {
            return null;
        }
        return builder.load(request.getName() + "/Depth", request.getDepthDescriptor());
    }

    // ========== Main pass — camera, inputs, scene/command ==========

    private void setupPass(RenderGraphBuilder builder, RenderJob data,
                            TextureHandle colorHandle, @Nullable TextureHandle depthHandle,
                            AtomicBoolean renderFailed) {
        final ScheduledRenderRequest request = data.request;
        final ScheduledRenderHandle handle = data.handle;

        // Debug capture
        if (request.isCaptureWithRenderDoc()) {
            // The capture is requested before the pass is recorded, so that capture can include
            // it.
            RenderDocCaptureScope.create(request.getName()).requestCapture();
        }

        // The surface is closed by try-with-resources only after its inputs, targets, overrides
        // and executors are set.
        try (RenderPassBuilder pass = builder.findResource(request.getName())) {
            // Input textures
            for (TextureHandle tex : request.getInputTextures()) {
                pass.onScreenChanged(tex);
            }

            // The color target goes in slot 0 with the request's load op.
            pass.updateFrame(0, colorHandle, request.getColorLoadOp());
            pass.updateLayer(depthHandle, depthHandle != null ? request.getDepthLoadOp() : DepthLoadOp.none());

            // Scene uniforms override (camera)
            GlobalUniformData uniformOverrides = buildUniformOverrides(request);
            if (uniformOverrides != null) {
                pass.setPopupSize(uniformOverrides);
            }

            // Scene producer — schedules engine render instructions
            addSceneProducer(pass, request, handle, renderFailed);

            // Command producer — direct GL/RHI commands
            addCommandProducer(pass, request, handle, renderFailed);
        }
    }

    @Nullable
    private GlobalUniformData buildUniformOverrides(ScheduledRenderRequest request) {
        // Lights count only when both directions are set. A single light direction alone yields no
        // overrides.
        boolean hasOverrides = request.getProjectionMatrix() != null
                || request.getModelViewMatrix() != null
                || (request.getLightDir0() != null && request.getLightDir1() != null);

        if (!hasOverrides) {
            return null;
        }

        // The with-methods return a new value, so each result is assigned back.
        GlobalUniformData data = new GlobalUniformData();

        if (request.getProjectionMatrix() != null) {
            data = data.withProjectionMatrix(request.getProjectionMatrix());
        }
        if (request.getModelViewMatrix() != null) {
            data = data.withModelViewMatrix(request.getModelViewMatrix());
        }
        if (request.getLightDir0() != null && request.getLightDir1() != null) {
            data = (GlobalUniformData) data.setBounds(request.getLightDir0(), request.getLightDir1());
        }

        return data;
    }

    private void addSceneProducer(RenderPassBuilder pass,
                                   ScheduledRenderRequest request,
                                   ScheduledRenderHandle handle,
                                   AtomicBoolean renderFailed) {
        Consumer<ISceneCollector> sceneProducer = request.getSceneProducer();
        if (sceneProducer == null) {
            return;
        }

        pass.setCursor((ctx, collector) -> {
            // Checked when the pass runs, not at setup, so a cancel or failure after setup still
            // skips the producer.
            if (handle.isCancelRequested() || renderFailed.get()) {
                return;
            }

            try {
                sceneProducer.accept(collector);
            } catch (Exception e) {
                LOGGER.error("Scene producer failed: {}", request.getName(), e);
                // The flag is set before handle.fail, so the completion pass sees the failure.
                renderFailed.set(true);
                handle.fail(e);
            }
        });
    }

    private void addCommandProducer(RenderPassBuilder pass,
                                     ScheduledRenderRequest request,
                                     ScheduledRenderHandle handle,
                                     AtomicBoolean renderFailed) {
        Consumer<RenderBackend> commandProducer = request.getCommandProducer();
        if (commandProducer == null) {
            return;
        }

        pass.onScreenEvent((commandList) -> {
            if (handle.isCancelRequested() || renderFailed.get()) {
                return;
            }

            try {
                commandProducer.accept(commandList);
            } catch (Exception e) {
                LOGGER.error("Command producer failed: {}", request.getName(), e);
                renderFailed.set(true);
                handle.fail(e);
            }
        });
    }

    // ========== Completion — texture callback or data readback ==========

    private void setupCompletion(RenderGraphBuilder builder, RenderJob data,
                                  TextureHandle colorHandle, AtomicBoolean renderFailed) {
        final ScheduledRenderRequest request = data.request;
        Consumer<ManagedResource<RhiTexture>> textureCallback = request.getTextureCallback();
        Consumer<ByteBuffer> dataCallback = request.getDataCallback();

        if (textureCallback != null) {
            addTextureCompletion(builder, data, colorHandle, renderFailed, textureCallback);
        } else if (dataCallback != null) {
            addReadback(builder, data, colorHandle, renderFailed, dataCallback);
        } else {
            // With neither callback, the handle completes during graph setup, before the pass has
            // run.
            data.handle.complete();
        }
    }

    /**
     * <b>Persistent</b> texture completion — hands the ManagedResource to the
     * callback, which then owns it.
     */
    private void addTextureCompletion(RenderGraphBuilder builder, RenderJob data,
                                       TextureHandle colorHandle, AtomicBoolean renderFailed,
                                       Consumer<ManagedResource<RhiTexture>> textureCallback) {
        final ScheduledRenderRequest request = data.request;
        final ScheduledRenderHandle handle = data.handle;

        try (PassBuilder task = builder.createPass(request.getName() + "/Complete")) {
            // Declaring the color target as input orders this pass after the main pass that writes
            // it.
            task.onScreenChanged(colorHandle);
            task.onScreenEvent((commandList) -> {
                runTextureCompletion(data, handle, renderFailed, textureCallback);
            });
        }
    }

    private void runTextureCompletion(RenderJob data, ScheduledRenderHandle handle,
                                       AtomicBoolean renderFailed,
                                       Consumer<ManagedResource<RhiTexture>> textureCallback) {
        // Cancellation is checked first, so a cancelled job is marked cancelled even if it has
        // also failed.
        if (handle.isCancelRequested()) {
            handle.markCancelled();
            data.releaseTexture();
            return;
        }

        if (renderFailed.get() || handle.isFailed()) {
            // Failure — just release the resource
            data.releaseTexture();
            return;
        }

        // Success — hand the ManagedResource to the caller.
        // The caller is responsible for ManagedResource.close().
        ManagedResource<RhiTexture> texture = null;
        try {
            if (data.pendingTexture != null) {
                // Take ownership of the pending resource
                texture = data.pendingTexture;
                // The field is cleared before the callback runs, so releaseTexture in finally
                // cannot close a resource that was handed over.
                data.pendingTexture = null; //prevents double-free in finally block

                textureCallback.accept(texture);
                handle.completeWith(texture);
                // After a normal return from the callback, the caller owns the texture. Clearing
                // the local keeps finally from closing it.
                texture = null; //ownership transferred
            } else {
                // No pending texture to hand over
                handle.complete();
            }
        } catch (Exception e) {
            LOGGER.error("Completion callback failed: {}", data.request.getName(), e);
            handle.fail(e);
        } finally {
            // Only close if texture was not consumed above
            if (texture != null) {
                texture.close();
            }
            // This does nothing on the success path because pendingTexture was cleared above.
            data.releaseTexture();
        }
    }

    /**
     * <b>Per-frame</b> completion — readback into a NativeBuffer, then call
     * the data callback. The NativeBuffer is released on success, failure and cancellation.
     */
    private void addReadback(RenderGraphBuilder builder, RenderJob data,
                              TextureHandle colorHandle, AtomicBoolean renderFailed,
                              Consumer<ByteBuffer> dataCallback) {
        final ScheduledRenderRequest request = data.request;

        TextureFormat2 format = request.getReadbackFormat();
        // Tightly packed rows, e.g. 256 × 256 at 4 bytes per pixel = 262144 bytes.
        int bufferSize = request.getWidth() * request.getHeight() * format.getBytesPerPixel();
        // Allocated at setup. Every path in performReadback and onReadbackComplete closes it
        // exactly once.
        NativeBuffer nativeReadBuffer = NativeBuffer.allocateBytes(bufferSize);

        try (PassBuilder task = builder.createPass(request.getName() + "/Readback")) {
            task.onScreenChanged(colorHandle);
            task.onScreenEvent((commandList) -> {
                performReadback(commandList, data, colorHandle, nativeReadBuffer,
                        format, renderFailed, dataCallback);
            });
        }
    }

    private void performReadback(RenderBackend commandList, RenderJob data,
                                  TextureHandle colorHandle, NativeBuffer nativeReadBuffer,
                                  TextureFormat2 format, AtomicBoolean renderFailed,
                                  Consumer<ByteBuffer> dataCallback) {
        final ScheduledRenderRequest request = data.request;
        final ScheduledRenderHandle handle = data.handle;

        // Cancellation takes priority over failure, matching runTextureCompletion.
        if (handle.isCancelRequested()) {
            nativeReadBuffer.close();
            handle.markCancelled();
            return;
        }

        if (renderFailed.get() || handle.isFailed()) {
            nativeReadBuffer.close();
            return;
        }

        try {
            // A view over the native memory. The readback writes into it, so the NativeBuffer must
            // stay open until the future completes.
            ByteBuffer readBuffer = nativeReadBuffer.asByteBuffer();
            ReadbackTextureInfo readInfo = new ReadbackTextureInfo(
                    colorHandle, readBuffer, format);

            // Not closed here. The buffer is closed in onReadbackComplete once the asynchronous
            // read finishes.
            commandList.readPixelsAsync(readInfo).whenComplete((resultBuffer, throwable) -> {
                onReadbackComplete(resultBuffer, throwable, nativeReadBuffer, handle,
                        request, dataCallback);
            });
        } catch (Exception e) {
            // Reached only if the future was never set up, so onReadbackComplete will not close it
            // too.
            nativeReadBuffer.close();
            LOGGER.error("Readback setup failed: {}", request.getName(), e);
            handle.fail(e);
        }
    }

    private void onReadbackComplete(@Nullable ByteBuffer resultBuffer, @Nullable Throwable throwable,
                                     NativeBuffer nativeReadBuffer, ScheduledRenderHandle handle,
                                     ScheduledRenderRequest request,
                                     Consumer<ByteBuffer> dataCallback) {
        try {
            if (throwable != null) {
                LOGGER.error("Readback failed: {}", request.getName(), throwable);
                handle.fail(throwable);
            } else {
                // resultBuffer is valid only during the callback, because the backing NativeBuffer
                // is closed in finally.
                dataCallback.accept(resultBuffer);
                handle.complete();
            }
        } catch (Exception e) {
            LOGGER.error("Data callback failed: {}", request.getName(), e);
            handle.fail(e);
        } finally {
            // Always release NativeBuffer — readback completed, no more GPU writes
            nativeReadBuffer.close();
        }
    }

    // ========== Per-execution state ==========

    /**
     * Mutable state for a single render execution within the render graph.
     *
     * <p>Carries the request, handle, and optional {@link ManagedResource} for a persistent
     * color texture.</p>
     */
    public static class RenderJob {
        final ScheduledRenderRequest request;
        final ScheduledRenderHandle handle;
        @Nullable
        ManagedResource<RhiTexture> pendingTexture; //Only set for persistent textures

        public RenderJob(ScheduledRenderRequest request, ScheduledRenderHandle handle) {
            this.request = request;
            this.handle = handle;
        }

        /**
         * Releases the pending ManagedResource (if still owned by this job).
         * Called on cancellation, failure, and after completion.
         */
        void releaseTexture() {
            // Cleared after closing, so calling this again, or after a handover, does nothing.
            if (pendingTexture != null) {
                pendingTexture.close();
                pendingTexture = null;
            }
        }

        public ScheduledRenderRequest getRequest() {
            return request;
        }

        public ScheduledRenderHandle getHandle() {
            return handle;
        }
    }
}
