package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Descriptor for a task on the scheduled offscreen renderer. Instances come only from Builder,
 * whose build() also submits them.
 */
public class TextureDownloadTask {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ScheduledTask");

    private final String name;
    private final RenderPhase phase;
    private final int priority;
    private final BiConsumer<RenderGraphBuilder, ScheduledRenderHandle> task;

    TextureDownloadTask(Builder b) {
        this.name = b.name;
        this.phase = b.phase;
        this.priority = b.priority;
        this.task = b.task;
    }

    public String getName() {
        return this.name;
    }

    public RenderPhase getPhase() {
        return this.phase;
    }

    public int getPriority() {
        return this.priority;
    }

    public BiConsumer<RenderGraphBuilder, ScheduledRenderHandle> getTask() {
        return this.task;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Asynchronously reads texture pixels as RGBA8 and delivers them as a {@link ByteBuffer}.
     *
     * @param texture  the texture to read; must have positive dimensions
     * @param callback called with the pixel data
     * @return a {@link ScheduledRenderHandle} for the scheduled operation
     * @throws IllegalArgumentException if any argument is null or the texture has non-positive dimensions
     */
    public static ScheduledRenderHandle download(RhiTexture texture, Consumer<ByteBuffer> callback) {
        return downloadWithFormat(texture, TextureFormat2.RGBA8_UNORM, callback);
    }

    /**
     * Asynchronously reads texture pixels in the {@code RGBA8_FROM_BGRA} format and delivers them
     * as a {@link ByteBuffer}.
     *
     * @param texture  the texture to read; must have positive dimensions
     * @param callback called with the pixel data
     * @return a {@link ScheduledRenderHandle} for the scheduled operation
     * @throws IllegalArgumentException if any argument is null or the texture has non-positive dimensions
     */
    public static ScheduledRenderHandle downloadBgra(RhiTexture texture, Consumer<ByteBuffer> callback) {
        return downloadWithFormat(texture, TextureFormat2.RGBA8_FROM_BGRA, callback);
    }

    /**
     * Asynchronously reads texture pixels in the requested format and delivers them as a
     * {@link ByteBuffer}.
     *
     * <p>The backing buffer is released once the callback returns; do not keep it.
     *
     * @param texture  the texture to read; must have positive dimensions
     * @param format   the output pixel format
     * @param callback called with the pixel data in the requested {@code format}
     * @return a {@link ScheduledRenderHandle} for the scheduled operation
     * @throws IllegalArgumentException if any argument is null or the texture has non-positive
     *                                  dimensions
     */
    public static ScheduledRenderHandle downloadWithFormat(
            RhiTexture texture,
            TextureFormat2 format,
            Consumer<ByteBuffer> callback
    ) {
        // Validation runs on the caller, so bad arguments throw before anything is scheduled.
        validateArguments(texture, format, callback);

        String texName = texture.getName();
        // Computed when scheduling, not when the task runs. Example: 256x128 at 4 bytes per pixel
        // gives 131072 bytes.
        int bufferSize = computeBufferSize(texture, format);

        return TextureDownloadTask.builder()
                .setName("Download/" + texName)
                .setTask((builder, handle) -> scheduleReadback(builder, handle, texture, texName, bufferSize, format, callback))
                .build();
    }

    @SuppressWarnings("all")
    private static void validateArguments(RhiTexture texture, TextureFormat2 format, Consumer<ByteBuffer> callback) {
        if (texture == null) {
            throw new IllegalArgumentException("texture must not be null");
        }
        if (format == null) {
            throw new IllegalArgumentException("format must not be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        int width = texture.getWidth();
        int height = texture.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("texture must have positive dimensions, got " + width + "x" + height);
        }
    }

    private static int computeBufferSize(RhiTexture texture, TextureFormat2 format) {
        return texture.getWidth() * texture.getHeight() * format.getBytesPerPixel();
    }

    private static void scheduleReadback(
            RenderGraphBuilder builder,
            ScheduledRenderHandle handle,
            RhiTexture texture,
            String texName,
            int bufferSize,
            TextureFormat2 format,
            Consumer<ByteBuffer> callback
    ) {
        handle.dismiss();

        TextureHandle texHandle = builder.load(texName, texture.getHandle());

        // The native buffer is closed on each exit of readTexture and onReadComplete:
        // cancellation, setup failure, or read completion.
        NativeBuffer nativeReadBuffer = NativeBuffer.allocateBytes(bufferSize);
        // The pass scope is closed once its texture and execute callback are attached.
        try (PassBuilder task = builder.createPass("Download/" + texName)) {
            task.onScreenChanged(texHandle);
            task.onScreenEvent(commandList -> readTexture(
                    commandList,
                    texHandle,
                    nativeReadBuffer,
                    texName,
                    format,
                    handle,
                    callback
            ));
        }
    }

    private static void readTexture(
            RenderBackend commandList,
            TextureHandle texHandle,
            NativeBuffer nativeReadBuffer,
            String texName,
            TextureFormat2 format,
            ScheduledRenderHandle handle,
            Consumer<ByteBuffer> callback
    ) {
        // Cancelled or failed before the pass runs: free the buffer and mark the handle cancelled
        // unless it already finished.
        if (handle.isCancelRequested() || handle.isFailed()) {
            nativeReadBuffer.close();
            if (!handle.isFinished()) {
                handle.markCancelled();
            }
            return;
        }

        // On success the buffer stays open; onReadComplete closes it after the asynchronous read.
        try {
            ByteBuffer readBuffer = nativeReadBuffer.asByteBuffer();

            ReadbackTextureInfo readInfo = new ReadbackTextureInfo(texHandle, readBuffer, format);

            commandList.readPixelsAsync(readInfo).whenComplete((resultBuffer, throwable) -> onReadComplete(
                    resultBuffer,
                    throwable,
                    nativeReadBuffer,
                    texName,
                    handle,
                    callback
            ));
        } catch (Exception e) {
            nativeReadBuffer.close();
            LOGGER.error("Readback setup failed for texture '{}': {}", texName, e.getMessage(), e);
            handle.fail(e);
        }
    }

    /**
     * Ends the handle exactly one way: failed on a read error or a throwing callback, otherwise
     * completed. The buffer is freed in finally, so the callback must not keep the ByteBuffer.
     */
    private static void onReadComplete(
            @Nullable ByteBuffer resultBuffer,
            @Nullable Throwable throwable,
            NativeBuffer nativeReadBuffer,
            String texName,
            ScheduledRenderHandle handle,
            Consumer<ByteBuffer> callback
    ) {
        try {
            if (throwable != null) {
                LOGGER.error("Texture download failed for '{}': {}", texName, throwable.getMessage(), throwable);
                handle.fail(throwable);
            } else {
                callback.accept(resultBuffer);
                handle.complete();
            }
        } catch (Exception e) {
            LOGGER.error("Download callback failed for texture '{}': {}", texName, e.getMessage(), e);
            handle.fail(e);
        } finally {
            nativeReadBuffer.close();
        }
    }

    /**
     * Defaults: name "ScheduledTask", phase GUI_BEFORE_POST_BLUR, priority 0. The task is
     * required.
     */
    public static class Builder {
        String name = "ScheduledTask";
        RenderPhase phase = RenderPhase.GUI_BEFORE_POST_BLUR;
        int priority = 0;
        BiConsumer<RenderGraphBuilder, ScheduledRenderHandle> task;

        Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPhase(RenderPhase phase) {
            this.phase = phase;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setTask(BiConsumer<RenderGraphBuilder, ScheduledRenderHandle> task) {
            if (task == null) {
                throw new IllegalArgumentException("task must not be null");
            }
            this.task = task;
            return this;
        }

        /**
         * Schedules immediately; each call submits a new task and returns its handle.
         */
        public ScheduledRenderHandle build() {
            if (this.task == null) {
                throw new IllegalStateException("task() must be called");
            }
            TextureDownloadTask scheduledTask = new TextureDownloadTask(this);
            return GuiceServices.getInstance(ScheduledOffscreenRenderer.class).scheduleTask(scheduledTask);
        }
    }
}
