/*
 * Reads pixels from a framebuffer into native byte buffers and saves full-frame screenshots as PNG
 * files. Every capture method narrows down to readRegion, which has to run on the render thread,
 * checks bounds and buffer room, and then reads the pixels. saveScreenshot fills one shared,
 * lock-guarded buffer; saveImage then turns it into a BufferedImage, writes the PNG, notifies
 * listeners, passes the same pixels to the screenshot module's upload and posts a chat message. On
 * the legacy path saveImage runs asynchronously, and the savePending flag stops a new capture from
 * overwriting the buffer while that save is still reading it.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Unique;

public class ScreenshotCapture {
    /**
     * The provide() call happens only inside saveImage, when the upload step needs the screenshot
     * module.
     */
    @Unique
    private static final Provider2<ScreenshotModule> screenshotSaver = ComponentRegistry2.lazyProvider(ScreenshotModule.class);
    /**
     * One buffer is shared by every screenshot. It stays null until getBuffer first runs, and it
     * is reallocated only when a larger frame needs more room.
     */
    private static LockedResource<ByteBuffer> screenshotBuffer = null;
    // Set from filling the buffer until the legacy path's async save has read it.
    private static final AtomicBoolean savePending = new AtomicBoolean(false);

    /**
     * Creates the shared locked resource on the first call and returns that same instance on every
     * later call.
     */
    private static LockedResource<ByteBuffer> getBuffer() {
        if (screenshotBuffer == null) {
            screenshotBuffer = LockedResource.create(Feather.getModuleRegistry(), "Screenshot buffer", null, 120000L, null, null, null);
        }
        return screenshotBuffer;
    }

    /**
     * Captures the whole framebuffer from its origin into a newly allocated buffer.
     */
    public static ByteBuffer captureFramebuffer(@NotNull FramebufferHandle framebuffer) {
        return captureRegion(framebuffer, 0, 0, framebuffer.getWidth3(), framebuffer.getHeight3());
    }

    /**
     * Captures the whole framebuffer into a buffer the caller supplies, starting at that buffer's
     * current position.
     */
    public static ByteBuffer captureFramebufferInto(@NotNull FramebufferHandle framebuffer, @NotNull ByteBuffer buffer) {
        return captureRegionInto(framebuffer, 0, 0, framebuffer.getWidth3(), framebuffer.getHeight3(), buffer);
    }

    /**
     * Allocates width × height × 4 bytes. For example, 1920 × 1080 needs 8,294,400 bytes.
     */
    public static ByteBuffer captureRegion(@NotNull FramebufferHandle framebuffer, int x, int y, int regionWidth, int regionHeight) {
        return captureRegionInto(framebuffer, x, y, regionWidth, regionHeight, BufferUtil.allocateNativeBuffer(regionWidth * regionHeight * 4));
    }

    /**
     * Always reads RGBA with one unsigned byte per channel.
     */
    public static ByteBuffer captureRegionInto(@NotNull FramebufferHandle framebuffer, int x, int y, int regionWidth, int regionHeight, @NotNull ByteBuffer buffer) {
        return readRegion(framebuffer, x, y, regionWidth, regionHeight, buffer, GL11.GL_RGBA);
    }

    /**
     * The room check counts from buffer.position(), not from zero, so a caller can reserve leading
     * bytes. ThumbnailRenderer leaves a 122-byte header this way. The size is always width ×
     * height × 4, whatever format is passed. The region has to fit inside the framebuffer: x = 100
     * with width 1820 fits a 1920-wide framebuffer exactly, while width 1821 throws.
     */
    public static ByteBuffer readRegion(@NotNull FramebufferHandle framebuffer, int x, int y, int regionWidth, int regionHeight, @NotNull ByteBuffer buffer, int format) {
        if (!RenderMatrices.isOnRenderThread()) {
            throw new IllegalStateException("Must be called from RenderThread");
        } else if (framebuffer.getWidth3() < x + regionWidth || framebuffer.getHeight3() < y + regionHeight) {
            throw new IllegalArgumentException("Incorrect width/height, framebuffer doesn't have enough space for set arguments.");
        } else if (regionWidth * regionHeight * 4 > buffer.capacity() - buffer.position()) {
            throw new IllegalArgumentException("Incorrect buffer size, it doesn't have enough space for set arguments.");
        } else {
            // The caller's framebuffer binding is saved before the target is bound and restored
            // after the read, so the binding is the same when this method returns.
            DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
            GlCommands.bindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
            GL11.glReadPixels(x, y, regionWidth, regionHeight, format, GL11.GL_UNSIGNED_BYTE, buffer);
            DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
            // Limit and position both end up at the end of the written pixels, so the returned
            // buffer has nothing remaining. Callers must rewind or reposition it before reading.
            // For example, starting at position 122 with a 10 × 10 region, both values become 522.
            buffer.limit(buffer.position() + regionWidth * regionHeight * 4);
            buffer.position(buffer.position() + regionWidth * regionHeight * 4);
            return buffer;
        }
    }

    /**
     * The capture and the buffer swap happen under a non-blocking lock. Saving then happens
     * outside that lock: on another thread when isLegacy is true, otherwise inline on the calling
     * thread.
     */
    public void saveScreenshot(File imageFile, FramebufferHandle framebuffer, boolean showInChat, boolean isLegacy) {
        int bufferSize = framebuffer.getWidth3() * framebuffer.getHeight3() * 4;

        LockedResource<ByteBuffer> saveBuffer = getBuffer();
        // A null guard or a pending async save means the buffer is busy, and this screenshot is
        // skipped silently.
        try (LockedResource.LockGuard guard = saveBuffer.tryAcquireGuard()) {
            if (guard == null || savePending.get()) return;

            // A buffer that is already large enough is reused even when it is bigger than this
            // frame, so only growth causes a new allocation.
            if (saveBuffer.isNull() || saveBuffer.getNonNull().capacity() < bufferSize) {
                saveBuffer.set(BufferUtil.allocateNativeBuffer(bufferSize));
            }

            ByteBuffer byteBuffer = saveBuffer.getNonNull();
            // clear() sets the position back to 0, so the capture fills the buffer from its first
            // byte, which is where toBufferedImage reads.
            byteBuffer.clear();
            captureRegionInto(framebuffer, 0, 0, framebuffer.getWidth3(), framebuffer.getHeight3(), byteBuffer);
            byteBuffer.limit(bufferSize);
            // The flag is raised only for the legacy asynchronous save, and it is set while the
            // guard is still held, so any capture that gets the lock next sees it.
            savePending.set(isLegacy);
        }

        // On the legacy path the flag is cleared in finally, so a failed save still releases the
        // buffer for later screenshots.
        if (isLegacy) {
            Feather.getSettings().runAsync(() -> {
                try {
                    saveImage(imageFile, framebuffer.getWidth3(), framebuffer.getHeight3());
                } finally {
                    savePending.set(false);
                }
            });
        } else {
            saveImage(imageFile, framebuffer.getWidth3(), framebuffer.getHeight3());
        }
    }

    /**
     * Gets its pixels from the shared buffer rather than from a parameter; width and height have
     * to match the frame that was last captured into it.
     */
    private void saveImage(File file, int width, int height) {
        class_310 featherClient = class_310.method_1551();
        // Every chat message goes through runOnMainThread, because this method may be running on
        // the async thread.
        Consumer<class_2561> messageConsumer = text -> Feather.getSettings().runOnMainThread(() -> featherClient.field_1705.method_1743().method_1812(text));

        try {
            BufferedImage image = toBufferedImage(width, height);
            try {
                ImageIO.write(image, "PNG", file);
                FeatherLog.LOGGER.info("ScreenshotImpl", "Screenshot saved to: " + file.getAbsolutePath());
            } catch (IOException e) {
                FeatherLog.LOGGER.errorFormatted("ScreenshotImpl", "Failed to save screenshot", e);
                // Rethrown after logging so the outer catch still posts the failure message to
                // chat.
                throw e;
            }

            // Clicking the file name runs a command built from the absolute path of the saved
            // file.
            class_2558 clickEvent = ClickEvents.runCommand(file.getAbsolutePath());
            class_5250 filenameText = TextUtil.literal(file.getName()).method_27692(class_124.field_1073)
                .method_27694(style -> style.method_10958(clickEvent));
            class_5250 successMessage = TextUtil.translatable("screenshot.success", filenameText);

            // File listeners get the file and the success message before the upload is attempted.
            ScreenshotEvents.fileListeners.invoker().screenshot(file, successMessage);

            class_2561 result;
            // A blocking acquire holds the buffer for the whole upload, so no other capture can
            // refill it while the module reads the pixels.
            try (LockedResource.LockGuard ignored = getBuffer().acquireGuard()) {
                getBuffer().setRemainingNanos(300_000L);
                result = screenshotSaver.provide().uploadScreenshot(
                    file,
                    successMessage,
                    new FeatherTexture.TextureDescriptor(width, height, FeatherTexture.PixelFormat.RGBA8),
                    new FeatherTexture.PixelData(
                        getBuffer().getNonNull(),
                        GL11.GL_RGBA,
                        GL11.GL_UNSIGNED_BYTE
                    )
                );
            }
            // The message shown in chat is whatever the upload returns, not successMessage itself.
            messageConsumer.accept(result);
        } catch (Exception e) {
            // Any exception lands here, including the rethrown IOException and a failed upload. It
            // is logged and turned into a translated failure message that carries the exception's
            // message text.
            Loggers.LOGGER.warn("Couldn't save screenshot", e);
            messageConsumer.accept(TextUtil.translatable("screenshot.failure", e.getMessage()));
        }
    }

    /**
     * Builds an opaque ARGB image from the RGBA bytes in the shared buffer. Bytes are read by
     * absolute index, so pixel (2, 1) in a 4-wide image starts at byte (2 + 1 × 4) × 4 = 24.
     * Masking with 0xFF turns a signed byte such as -1 into 255.
     */
    @NotNull
    private static BufferedImage toBufferedImage(int width, int height) {
        try (LockedResource.LockGuard ignored = getBuffer().acquireGuard()) {
            ByteBuffer buffer = getBuffer().getNonNull();
            buffer.position(0);

            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int index = (x + y * width) * 4;
                    // The fourth byte of each pixel is never read; every pixel is written fully
                    // opaque.
                    int alpha = 255;
                    int red = buffer.get(index) & alpha & 0xFF;
                    int green = buffer.get(index + 1) & alpha & 0xFF;
                    int blue = buffer.get(index + 2) & alpha & 0xFF;
                    // GL rows start at the bottom, so flip vertically
                    image.setRGB(x, height - y - 1, (alpha << 24) | (red << 16) | (green << 8) | blue);
                }
            }

            return image;
        }
    }
}
