/*
 * Records one scheduled offscreen render into the render graph and reports its outcome through the
 * job's handle. render creates a color target, either declared in the graph or a persistent
 * texture registered with the resource manager and imported. It adds an optional depth target and
 * one raster pass that takes the input textures, attachments, optional matrix and lighting state,
 * and scene and command producers. It then appends one output step: a completion pass that hands
 * over the texture, a readback pass that copies pixels to a native buffer, or immediate
 * completion. A per-job AtomicBoolean records producer failures so the later output passes skip
 * their work. The job owns the persistent texture until it is released or passed to the callback.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Pipeline for ScheduledOffscreenRender operations.
 * Executes the render graph and handles completion.
 */
@Singleton
public class ScheduledOffscreenRenderPipeline extends RenderPass<ScheduledOffscreenRenderPipeline.RenderJob> {
    private static final Logger logger = DevLog.getLogger("ScheduledOffscreenRenderPipeline");

    /**
     * Input for one scheduled execution: the request, its handle, and the persistent texture while
     * this pipeline still owns it.
     */
    public static class RenderJob {
        final ScheduledRenderRequest render;
        final ScheduledRenderHandle handle;
        /**
         * Non-null only for persistent requests, between creation in createColorTarget and handoff
         * or release.
         */
        @Nullable ManagedResource<Texture> persistentTexture;
        public RenderJob(ScheduledRenderRequest render, ScheduledRenderHandle handle) {
            this.render = render;
            this.handle = handle;
        }
        /**
         * Closing and clearing together make repeated calls harmless, so every failure path may
         * call it.
         */
        void releaseTexture() { if (persistentTexture != null) { persistentTexture.close(); persistentTexture = null; } }
        public ScheduledRenderRequest getRender() { return render; }
        public ScheduledRenderHandle getHandle() { return handle; }
    }

    @Override
    public void render(RenderGraphView g, RenderJob input) {
        ScheduledRenderRequest render = input.render;
        ScheduledRenderHandle handle = input.handle;

        // Cancellation is checked before any graph resources or textures are created.
        if (handle.isCancelRequested()) { handle.abort(); return; }

        handle.markRendering();

        @Nullable TextureHandle hColor = createColorTarget(g, input);
        if (hColor == null) return; // createColorTarget already called handle.failWith

        TextureHandle hDepth = createDepthTarget(g, render);

        // Shared by the producers and output passes, which all run later at graph execution; the
        // first producer failure makes the rest skip.
        AtomicBoolean hasError = new AtomicBoolean(false);
        try {
            buildPasses(g, input, hColor, hDepth, hasError);
            addOutput(g, input, hColor, hasError);
        } catch (Exception e) {
            logger.error("Render graph setup failed for '{}': {}", render.getName(), e.getMessage(), e);
            input.releaseTexture();
            handle.failWith(e);
        }
    }

    /**
     * Creates the color render target.
     * For persistent textures, creates a texture registered with the resource manager
     * and imports it into the graph.
     */
    @Nullable
    private TextureHandle createColorTarget(RenderGraphView g, RenderJob input) {
        ScheduledRenderRequest render = input.render;
        ScheduledRenderHandle handle = input.handle;

        // Transient targets live only within the graph; nothing must be released.
        if (!render.isPersistent()) {
            return g.declareTexture(render.getName() + "/Color", render.getOutputDescriptor());
        }
        try {
            Texture tex = Texture.create(render.getName() + "/Color",
                render.getOutputDescriptor(), render.getSamplerDescriptor());
            // The resource manager tracks the texture for getTextureLifetimeMs and closes it with
            // Texture::close.
            input.persistentTexture = ManagedResource.createAndRegister(
                GuiceServices.getInstance(ResourceManager.class),
                render.getName(), tex,
                render.getTextureLifetimeMs(),
                null, Texture::close, null);
            return g.importTexture(render.getName() + "/Color", tex);
        } catch (Exception e) {
            logger.error("Failed to create persistent texture: {}", render.getName(), e);
            // The handle is failed here, so render only needs to stop on the null result.
            handle.failWith(e);
            return null;
        }
    }

    @Nullable
    private TextureHandle createDepthTarget(RenderGraphView g, ScheduledRenderRequest render) {
        // Null means no depth attachment; buildPasses then passes an empty clear value.
        if (render.getDepthDescriptor() == null) return null;
        return g.declareTexture(render.getName() + "/Depth", render.getDepthDescriptor());
    }

    private void buildPasses(RenderGraphView g, RenderJob input,
                             TextureHandle hColor, @Nullable TextureHandle hDepth,
                             AtomicBoolean hasError) {
        ScheduledRenderRequest render = input.render;
        ScheduledRenderHandle handle = input.handle;

        try (RasterRenderPassBuilder pass = g.addPass(render.getName())) {
            for (TextureHandle texture : render.getInputTextures()) {
                pass.read(texture);
            }
            pass.setColorAttachment(0, hColor, render.getColorLoadOp());
            pass.setDepthAttachment(hDepth, hDepth != null ? render.getDepthLoadOp() : OptionalFloat.empty());
            GlobalUniformData passState = buildPassState(render);
            if (passState != null) pass.setGlobalUniformData(passState);
            addSceneProducer(pass, render, handle, hasError);
            addCommandProducer(pass, render, handle, hasError);
        }
    }

    @Nullable
    private GlobalUniformData buildPassState(ScheduledRenderRequest render) {
        // Lighting needs both directions; with only lightDir0 set and no matrices, no uniform data
        // is attached.
        boolean needsState = render.getProjectionMatrix() != null ||
                             render.getModelViewMatrix() != null ||
                             (render.getLightDir0() != null && render.getLightDir1() != null);
        if (!needsState) return null;

        GlobalUniformData state = new GlobalUniformData();
        // Each with-call returns a new value, so the result must be reassigned.
        if (render.getProjectionMatrix() != null) state = state.withProjection(render.getProjectionMatrix());
        if (render.getModelViewMatrix() != null) state = state.withModelView(render.getModelViewMatrix());
        if (render.getLightDir0() != null && render.getLightDir1() != null) {
            state = state.withLighting(render.getLightDir0(), render.getLightDir1());
        }
        return state;
    }

    private void addSceneProducer(RasterRenderPassBuilder pass, ScheduledRenderRequest render,
                                  ScheduledRenderHandle handle, AtomicBoolean hasError) {
        var sceneProducer = render.getSceneProducer();
        if (sceneProducer == null) return;
        pass.setSceneProducer((stageCtx, sceneGraph) -> {
            // Skips work once cancel is requested or an earlier producer failed, so one failure is
            // reported only once.
            if (handle.isCancelRequested() || hasError.get()) return;
            try { sceneProducer.accept(sceneGraph); }
            catch (Exception e) { logger.error("Scene producer failed: {}", render.getName(), e); hasError.set(true); handle.failWith(e); }
        });
    }

    private void addCommandProducer(RasterRenderPassBuilder pass, ScheduledRenderRequest render,
                                    ScheduledRenderHandle handle, AtomicBoolean hasError) {
        var commandProducer = render.getCommandProducer();
        if (commandProducer == null) return;
        pass.setInterleavedProducer(interleaveCtx -> {
            if (handle.isCancelRequested() || hasError.get()) return;
            try { commandProducer.accept(interleaveCtx); }
            catch (Exception e) { logger.error("Command producer failed: {}", render.getName(), e); hasError.set(true); handle.failWith(e); }
        });
    }

    private void addOutput(RenderGraphView g, RenderJob input, TextureHandle hColor, AtomicBoolean hasError) {
        ScheduledRenderRequest render = input.render;
        var textureCallback = render.getTextureCallback();
        var dataCallback = render.getDataCallback();

        // The texture callback takes precedence; the data callback is used only when no texture
        // callback is set.
        if (textureCallback != null) {
            addCompletion(g, input, hColor, hasError, textureCallback);
        } else if (dataCallback != null) {
            addReadback(g, input, hColor, hasError, dataCallback);
        } else {
            // neither callback set — complete immediately
            input.handle.complete();
        }
    }

    private void addCompletion(RenderGraphView g, RenderJob input, TextureHandle hColor,
                               AtomicBoolean hasError, Consumer<ManagedResource<Texture>> textureCallback) {
        ScheduledRenderRequest render = input.render;
        ScheduledRenderHandle handle = input.handle;

        try (PassBuilder pass = g.addComputePass(render.getName() + "/Complete")) {
            pass.read(hColor);
            // Runs at graph execution, after the raster pass has written hColor.
            pass.execute(nctx -> runCompletion(input, handle, hasError, textureCallback));
        }
    }

    private void runCompletion(RenderJob input, ScheduledRenderHandle handle,
                               AtomicBoolean hasError, Consumer<ManagedResource<Texture>> textureCallback) {
        // Cancel is handled first so a cancelled job is aborted rather than failed or completed.
        if (handle.isCancelRequested()) {
            handle.abort();
            input.releaseTexture();
            return;
        }
        if (hasError.get() || handle.isFailed()) { input.releaseTexture(); return; }
        ManagedResource<Texture> persistentTexture = null;
        try {
            // A transient target cannot outlive the graph, so the handle completes with no
            // texture.
            if (input.persistentTexture != null) {
                persistentTexture = input.persistentTexture;
                // Moving the texture to a local stops the finally's releaseTexture from closing
                // it; the local is cleared only after completeWith, so a throwing callback still
                // gets it closed.
                input.persistentTexture = null;
                textureCallback.accept(persistentTexture);
                handle.completeWith(persistentTexture);
                persistentTexture = null; // callback owns it
            } else {
                handle.complete();
            }
        } catch (Exception e) {
            logger.error("Completion callback failed: {}", input.render.getName(), e);
            handle.failWith(e);
        } finally {
            if (persistentTexture != null) persistentTexture.close();
            input.releaseTexture();
        }
    }

    private void addReadback(RenderGraphView g, RenderJob input, TextureHandle hColor,
                             AtomicBoolean hasError, Consumer<ByteBuffer> dataCallback) {
        ScheduledRenderRequest render = input.render;
        PixelFormat2 format = render.getReadbackFormat();
        PixelType type = render.getReadbackPixelType();

        // For example, 256×256 at 4 bytes per pixel gives 262144 bytes.
        int bufSize = render.getWidth() * render.getHeight() *
                      TextureUtil.getBytesPerPixel(format.getGlEnum(), type.getGlEnum());
        // Allocated while the graph is built; every later path (cancel, error, setup failure,
        // completion) closes it exactly once.
        NativeBuffer nativeBuf = NativeBuffer.allocateBytes(bufSize);

        // Readback requires a compute pass that reads the color target after rendering completes.
        // Dispatch order is handled by resource dependencies (read(hColor) after render writes it).
        try (PassBuilder pass = g.addComputePass(render.getName() + "/Readback")) {
            pass.read(hColor);
            pass.execute(nctx -> performReadback(nctx, input, hColor, nativeBuf, format, type, hasError, dataCallback));
        }
    }

    private void performReadback(DrawCommandEncoder encoder, RenderJob input, TextureHandle hColor,
                                 NativeBuffer nativeBuf, PixelFormat2 format, PixelType type,
                                 AtomicBoolean hasError, Consumer<ByteBuffer> dataCallback) {
        ScheduledRenderRequest render = input.render;
        ScheduledRenderHandle handle = input.handle;

        if (handle.isCancelRequested()) { nativeBuf.close(); handle.abort(); return; }
        // An earlier failure already failed the handle, so only the buffer is freed.
        if (hasError.get() || handle.isFailed()) { nativeBuf.close(); return; }

        try {
            ByteBuffer buf = nativeBuf.byteBuffer();
            // The read is asynchronous; onReadbackComplete takes over the buffer and closes it.
            encoder.readTexturePixels(new PassPayload(hColor, buf, format, type))
                .whenComplete((result, throwable) -> onReadbackComplete(result, throwable, nativeBuf, handle, render, dataCallback));
        } catch (Exception e) {
            nativeBuf.close();
            logger.error("Readback setup failed: {}", render.getName(), e);
            handle.failWith(e);
        }
    }

    private void onReadbackComplete(@Nullable ByteBuffer result, @Nullable Throwable throwable,
                                    NativeBuffer nativeBuf, ScheduledRenderHandle handle,
                                    ScheduledRenderRequest render, Consumer<ByteBuffer> dataCallback) {
        try {
            if (throwable != null) {
                logger.error("Readback failed: {}", render.getName(), throwable);
                handle.failWith(throwable);
            } else {
                // result is backed by nativeBuf, which is freed in the finally, so the callback
                // must not keep it.
                dataCallback.accept(result);
                handle.complete();
            }
        } catch (Exception e) {
            logger.error("Data callback failed: {}", render.getName(), e);
            // Also catches a throwing data callback, so the handle never stays unresolved.
            handle.failWith(e);
        } finally {
            nativeBuf.close();
        }
    }
}
