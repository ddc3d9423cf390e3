package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A named GPU task scheduled at a specific {@link RenderPhase}.
 *
 * <p>The task receives a {@link RenderGraphView} for registering render graph resources
 * and passes, plus a {@link ScheduledRenderHandle} for managing the deferred lifecycle
 * (detach, rendering, completion, failure).
 *
 * @see ScheduledRenderHandle
 * @see RenderGraphView
 */
public class ScheduledTask {

    private static final Logger LOGGER = DevLog.getLogger("ScheduledTask");

    private final String taskName;
    private final RenderPhase renderStage;
    private final int priority;
    private final BiConsumer<RenderGraphView, ScheduledRenderHandle> task;

    /**
     * Copies the builder's fields as they stand at build time, so changing the builder afterwards
     * does not affect this task.
     */
    ScheduledTask(final ScheduledTaskBuilder builder) {
        this.taskName = builder.name;
        this.renderStage = builder.renderStage;
        this.priority = builder.priority;
        this.task = builder.task;
    }

    /** @return the human-readable task name */
    public String getName() {
        return this.taskName;
    }

    /** @return the render stage at which this task executes */
    public RenderPhase getRenderStage() {
        return this.renderStage;
    }

    /** @return the execution priority */
    public int getPriority() {
        return this.priority;
    }

    /** @return the task callback receiving a render graph view and lifecycle handle */
    public BiConsumer<RenderGraphView, ScheduledRenderHandle> getTask() {
        return this.task;
    }

    public static ScheduledTaskBuilder builder() {
        return new ScheduledTaskBuilder();
    }

    // ========================================================================
    // Convenience factory methods
    // ========================================================================

    /**
     * Downloads a texture to a CPU callback in RGBA8 format.
     */
    public static ScheduledRenderHandle downloadTextureRgba(
            final Texture texture,
            final Consumer<ByteBuffer> callback) {
        return downloadTexture(texture, PixelFormat2.RGBA, PixelType.UNSIGNED_BYTE, callback);
    }

    /**
     * Downloads a texture to a CPU callback in BGRA8 format.
     */
    public static ScheduledRenderHandle downloadTextureBgra(
            final Texture texture,
            final Consumer<ByteBuffer> callback) {
        return downloadTexture(texture, PixelFormat2.BGRA, PixelType.UNSIGNED_BYTE, callback);
    }

    /**
     * Downloads a texture to a CPU callback with explicit format and type.
     *
     * <p>The readback is recorded into a render graph pass. Failures, including
     * exceptions thrown by the {@code callback}, are forwarded to the returned handle
     * via {@code failWith(Throwable)}.
     *
     * @param texture  texture to download (must not be null)
     * @param format   pixel format for the read call (must not be null)
     * @param type     pixel type for the read call (must not be null)
     * @param callback receives a {@link ByteBuffer} with texel data (must not be null)
     * @return a handle to manage the download lifecycle
     * @throws IllegalArgumentException if any argument is null or the texture has
     *                                  non-positive dimensions
     */
    public static ScheduledRenderHandle downloadTexture(
            final Texture texture,
            final PixelFormat2 format,
            final PixelType type,
            final Consumer<ByteBuffer> callback) {

        // Arguments are checked here, before they are captured by the task lambda, so bad input
        // fails at the call site instead of inside a render pass.
        checkDownloadArgs(texture, format, type, callback);

        final String name = texture.getName();
        // Computed once when the task is created, not when it runs. For example, a 256x128 texture
        // at 4 bytes per pixel needs 131072 bytes.
        final int byteSize = byteSize(texture, format, type);

        // build() submits the task to the scheduler straight away, so the caller gets back a
        // handle that is already scheduled.
        return builder()
                .withName("Download/" + name)
                .withTask((graphView, handle) -> startReadback(
                        graphView, handle, texture, name, byteSize, format, type, callback))
                .build();
    }

    // ----- 内部辅助（建立依赖 + 读回 + 回调） -----

    /** 校验下载参数。 */
    private static void checkDownloadArgs(
            final Texture texture, final PixelFormat2 format,
            final PixelType type, final Consumer<ByteBuffer> callback) {
        if (texture == null)
            throw new IllegalArgumentException("texture must not be null");
        if (format == null)
            throw new IllegalArgumentException("format must not be null");
        if (type == null)
            throw new IllegalArgumentException("pixelType must not be null");
        if (callback == null)
            throw new IllegalArgumentException("callback must not be null");
        final int w = texture.getWidth(), h = texture.getHeight();
        // Zero or negative sizes are rejected because there would be no texels to read back.
        if (w <= 0 || h <= 0)
            throw new IllegalArgumentException(
                    "texture must have positive dimensions, got " + w + "x" + h);
    }

    /** 计算像素数据字节大小。 */
    private static int byteSize(
            final Texture texture, final PixelFormat2 format, final PixelType type) {
        return texture.getWidth() * texture.getHeight()
                * TextureUtil.getBytesPerPixel(format.getGlEnum(), type.getGlEnum());
    }

    /**
     * 分离本帧任务，注册纹理并创建读回 pass。
     */
    private static void startReadback(
            final RenderGraphView graphView,
            final ScheduledRenderHandle handle,
            final Texture texture,
            final String name, final int byteSize,
            final PixelFormat2 format, final PixelType type,
            final Consumer<ByteBuffer> callback) {
        // Detaching must happen first. ScheduledTaskPipeline completes any non-detached handle as
        // soon as this method returns, which would be before the asynchronous readback has
        // finished.
        handle.detach();

        final TextureHandle fbHandle = graphView.importTexture(name, texture);
        // This method now owns the native buffer. From here on, readbackTexture or
        // onReadbackComplete closes it on every path they take.
        final NativeBuffer buffer = NativeBuffer.allocateBytes(byteSize);

        // The pass builder is closed once the read dependency and the execute callback are
        // registered.
        try (
                final PassBuilder passBuilder = graphView.addComputePass("Download/" + name)) {
            // Declaring the read lets the graph treat the imported texture as an input of this
            // pass.
            passBuilder.read(fbHandle);
            passBuilder.execute(encoder -> readbackTexture(
                    encoder, fbHandle, buffer, name, format, type, handle, callback));
        }
    }

    /** 执行像素读回，异步完成后触发回调。Callback 的异常会通过 handle 转发。 */
    private static void readbackTexture(
            final DrawCommandEncoder encoder,
            final TextureHandle fbHandle,
            final NativeBuffer buffer,
            final String name,
            final PixelFormat2 format, final PixelType type,
            final ScheduledRenderHandle handle,
            final Consumer<ByteBuffer> callback) {
        // The task was cancelled or failed between scheduling and pass execution. No readback is
        // issued. The buffer is released, and the handle is aborted unless it has already reached
        // a final state.
        if (handle.isCancelRequested() || handle.isFailed()) {
            buffer.close();
            if (!handle.isFinished())
                handle.abort();
            return;
        }
        // If setup throws, onReadbackComplete never runs, so this block has to close the buffer
        // and fail the handle itself.
        try {
            final ByteBuffer byteBuffer = buffer.byteBuffer();
            final PassPayload payload = new PassPayload(fbHandle, byteBuffer, format, type);
            // Ownership of the buffer passes to onReadbackComplete. That callback runs whenever
            // the read future settles, either normally or exceptionally.
            encoder.readTexturePixels(payload).whenComplete(
                    (buf, ex) -> onReadbackComplete(buf, ex, buffer, name, handle, callback));
        } catch (Exception e) {
            buffer.close();
            LOGGER.error("Readback setup failed for texture '{}': {}", name, e.getMessage(), e);
            handle.failWith(e);
        }
    }

    /** 读回完成回调：执行用户回调，失败经 handle 转发。 */
    private static void onReadbackComplete(
            @Nullable final ByteBuffer buf,
            @Nullable final Throwable ex,
            final NativeBuffer buffer,
            final String name,
            final ScheduledRenderHandle handle,
            final Consumer<ByteBuffer> callback) {
        // Exactly one of failWith or complete is reached, unless complete itself throws. The
        // native buffer is closed in finally right after the user callback returns, so any texel
        // data needed later must be copied inside the callback.
        try {
            if (ex != null) {
                LOGGER.error("Texture download failed for '{}': {}", name, ex.getMessage(), ex);
                handle.failWith(ex);
            } else {
                callback.accept(buf);
                // The handle is completed only after the callback returns normally. A throwing
                // callback ends in failWith instead.
                handle.complete();
            }
        } catch (Exception e) {
            LOGGER.error("Download callback failed for texture '{}': {}", name, e.getMessage(), e);
            handle.failWith(e);
        } finally {
            buffer.close();
        }
    }

    public static class ScheduledTaskBuilder {

        /**
         * Defaults used when the matching with* method is not called. Only the task has no
         * default, and build() requires it.
         */
        String name = "ScheduledTask";
        RenderPhase renderStage = RenderPhase.GUI_BEFORE_POST_BLUR;
        int priority = 0;
        BiConsumer<RenderGraphView, ScheduledRenderHandle> task;

        ScheduledTaskBuilder() {
        }

        /**
         * Sets the human-readable task name.
         *
         * @param name task name used in error messages and logging
         * @return this builder
         */
        public ScheduledTaskBuilder withName(final String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the render stage at which this task executes.
         *
         * @param renderStage target render stage
         * @return this builder
         */
        public ScheduledTaskBuilder withRenderStage(final RenderPhase renderStage) {
            this.renderStage = renderStage;
            return this;
        }

        /**
         * Sets the execution priority.
         *
         * @param priority priority value
         * @return this builder
         */
        public ScheduledTaskBuilder withPriority(final int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Sets the task logic callback.
         *
         * <p>The callback receives a {@link RenderGraphView} for registering render graph
         * resources and passes, and a {@link ScheduledRenderHandle} for managing the
         * deferred lifecycle (detach, rendering, completion, failure).
         *
         * @param task the task logic (must not be null)
         * @return this builder
         */
        public ScheduledTaskBuilder withTask(final BiConsumer<RenderGraphView, ScheduledRenderHandle> task) {
            // A null task is rejected here, so build() can only see a null task if withTask was
            // never called.
            if (task == null) {
                throw new IllegalArgumentException("task must not be null");
            }
            this.task = task;
            return this;
        }

        /**
         * Builds and submits the task to the scheduler.
         *
         * @return handle to manage the task lifecycle
         */
        public ScheduledRenderHandle build() {
            // Guards against calling build() without withTask.
            if (this.task == null) {
                throw new IllegalStateException("task() must be called");
            }
            // Each build() call schedules a new, separate task, even on the same builder.
            return Injector2.getInstance(ScheduledOffscreenRender.class)
                    .scheduleTask(new ScheduledTask(this));
        }
    }
}
