/*
 * Copies pixels from a GL texture or framebuffer into ByteBuffers and saves screenshots as PNG
 * files. The read methods run only on the render thread. They check that the buffer has room for
 * width × height × 4 bytes from its position, then read and advance the position by that amount.
 * Saving shares one static buffer held in a LockedResource: saveTexture fills it under a try-lock.
 * writePng, run inline or async, locks it again to build the image, write the file and hand the
 * same bytes to the screenshot module, then posts a chat message on the main thread.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Screenshots2 {
    private static final Logger log = DevLog.getLogger("ScreenshotImpl");
    private static final ElementSupplier<ScreenshotModule> saver = ElementRegistry.lazyOf(ScreenshotModule.class);
    /**
     * Static, so every instance shares one screenshot buffer holder; getScreenshotBuffer creates
     * it on first use.
     */
    private static LockedResource<ByteBuffer> bufferPool = null;

    private static LockedResource<ByteBuffer> getScreenshotBuffer() {
        if (bufferPool == null) {
            bufferPool = LockedResource.createAndRegister2(FeatherCore.getRenderer(),
                "Screenshot buffer", null, 120000L, null, null, null);
        }
        return bufferPool;
    }

    public static ByteBuffer readTexture(@NotNull GlTexture texture) {
        // Four bytes per pixel for unsigned-byte RGBA; for example, 1920 × 1080 gives 8,294,400
        // bytes.
        int desiredSize = texture.getWidth() * texture.getHeight() * 4 /* RGBA */;
        return readTexture(texture, BufferAllocator.allocate(desiredSize));
    }

    public static ByteBuffer readTexture(@NotNull GlTexture texture, @NotNull ByteBuffer targetBuffer) {
        return readTexture(texture, targetBuffer, GL11.GL_RGBA);
    }

    /**
     * The format goes to glGetTexImage unchanged, but the size check downstream still assumes four
     * bytes per pixel. The texture must be a GlRhiTexture or the cast throws.
     */
    public static ByteBuffer readTexture(@NotNull GlTexture texture, @NotNull ByteBuffer targetBuffer, int format) {
        var rhiTexture = (GlRhiTexture) texture;
        return readTextureImage(rhiTexture.getId(), texture.getWidth(), texture.getHeight(), targetBuffer, format);
    }

    public static ByteBuffer readTextureImage(int textureId, int width, int height, @NotNull ByteBuffer targetBuffer, int format) {
        if (!ErrorGuard.isOnRenderThread()) {
            throw new IllegalStateException("Must be called from RenderThread");
        }
        int desiredSize = width * height * 4; /* RGBA */
        // Room is measured from position to capacity, not to limit, so a buffer with a lowered
        // limit but spare capacity still passes.
        if (desiredSize > targetBuffer.capacity() - targetBuffer.position()) {
            throw new IllegalArgumentException("Incorrect buffer size, it doesn't have enough space for the texture data.");
        }
        NestedStateManager.instance.onSetDepthFunc(GL11.GL_TEXTURE_2D);
        GlStateUtil.bindTexture(GL11.GL_TEXTURE_2D, textureId);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, format, GL11.GL_UNSIGNED_BYTE, targetBuffer);
        NestedStateManager.instance.onDisableCull();
        // Limit -> where the data ends
        // Position -> need to adjust to support multiple calls
        targetBuffer.limit(targetBuffer.position() + desiredSize);
        // Afterwards position equals limit: reading 2 × 2 pixels from position 0 leaves both at
        // 16, so the buffer reports nothing remaining until a caller resets the position or reads
        // by absolute index.
        targetBuffer.position(targetBuffer.position() + desiredSize);
        return targetBuffer;
    }

    public static ByteBuffer readRegion(@NotNull RenderTargetHandle handle, int regionX, int regionY, int width, int height, @NotNull ByteBuffer targetBuffer, int format) {
        // A request that covers the whole target from the origin reads the color texture directly.
        // Any smaller region goes through glReadPixels, whose regionX and regionY count from the
        // lower-left corner as in OpenGL.
        if (regionX == 0 && regionY == 0 && width == handle.getWidth2() && height == handle.getHeight2()) {
            return readTextureImage(handle.getColorTextureId(), width, height, targetBuffer, format);
        }
        return readFramebufferRegion(handle, regionX, regionY, width, height, targetBuffer, format);
    }

    private static ByteBuffer readFramebufferRegion(@NotNull RenderTargetHandle handle, int regionX, int regionY, int width, int height, @NotNull ByteBuffer targetBuffer, int format) {
        if (!ErrorGuard.isOnRenderThread()) {
            throw new IllegalStateException("Must be called from RenderThread");
        }

        int desiredSize = width * height * 4; /* RGBA */
        if (desiredSize > targetBuffer.capacity() - targetBuffer.position()) {
            throw new IllegalArgumentException("Incorrect buffer size, it doesn't have enough space for the texture data.");
        }
        // glReadPixels reads from the currently bound read framebuffer,
        // so the target's framebuffer has to be bound first
        NestedStateManager.instance.onBeginOutputBind();
        GlStateUtil.bindFramebuffer(GL30.GL_FRAMEBUFFER, handle.getFramebufferId());
        GL11.glReadPixels(regionX, regionY, width, height, format, GL11.GL_UNSIGNED_BYTE, targetBuffer);
        NestedStateManager.instance.onEndOutputBind();

        // Limit -> where the data ends
        // Position -> need to adjust to support multiple calls
        targetBuffer.limit(targetBuffer.position() + desiredSize);
        targetBuffer.position(targetBuffer.position() + desiredSize);
        return targetBuffer;
    }

    public void save(File file,
                     GlTexture texture,
                     boolean includeGui,
                     boolean async) {
        var rhiTexture = (GlRhiTexture) texture;
        saveTexture(file, rhiTexture.getId(), texture.getWidth(), texture.getHeight(), includeGui, async);
    }

    public void save(File file,
                     RenderTargetHandle renderTarget,
                     boolean includeGui,
                     boolean async) {
        saveTexture(file, renderTarget.getColorTextureId(), renderTarget.getWidth2(), renderTarget.getHeight2(), includeGui, async);
    }


    private void saveTexture(File file,
                             int textureId,
                             int width,
                             int height,
                             boolean includeGui,
                             boolean async) {
        int desiredSize = width * height * 4;
        var ex = getScreenshotBuffer();
        // When another caller holds the buffer, tryLockHandle gives null and the screenshot is
        // dropped without any message.
        try (var lock = ex.tryLockHandle()) {
            if (lock == null) {
                return;
            }
            // The buffer is replaced only when it is absent or too small, so a larger one from an
            // earlier capture is kept. clear then sets the position to 0, so pixel 0 lands at
            // index 0, which is where toBufferedImage starts reading.
            if (ex.isEmpty() || ex.getResource().capacity() < desiredSize) {
                ex.setResource(BufferAllocator.allocate(desiredSize));
            }
            ByteBuffer targetBuffer = ex.getResource();
            targetBuffer.clear();
            readTextureImage(textureId, width, height, targetBuffer, GL11.GL_RGBA);
            // The lock is released at the end of this block, before the PNG is written; writePng
            // takes it again.
            targetBuffer.limit(desiredSize);
        }
        // The GL read has already run on the render thread; only encoding, file writing and the
        // module call move off it when async is set.
        if (async) {
            FeatherCore.getConfigManager().runAsync(
                () -> writePng(file, width, height)
            );
        } else {
            writePng(file, width, height);
        }
    }

    private void writePng(File file, int width, int height) {
        class_310 client = class_310.method_1551();
        // Chat output is queued to the main thread because writePng may be running on an async
        // thread.
        Consumer<class_2561> postMessage = component -> FeatherCore.getConfigManager().runOnMainThread(() -> {
            client.field_1705.method_1743().method_1812(component);
        });
        try {
            BufferedImage targetImage = toBufferedImage(width, height);
            try {
                ImageIO.write(targetImage, "PNG", file);
                log.info("Screenshot saved to: " + file.getAbsolutePath());
            } catch (IOException e) {
                log.error("Failed to save screenshot", e);
                // Rethrowing sends the failure to the outer catch, which logs it and posts the
                // failure message instead of the success text.
                throw e;
            }
            class_2558 openFileAction = ClickEvents.runCommand(file.getAbsolutePath());
            class_5250 namedScreenshot = TextUtil2
                .literalText(file.getName())
                .method_27692(class_124.field_1073)
                .method_27694(style -> style.method_10958(openFileAction));
            class_5250 message = TextUtil2.translatable("screenshot.success", namedScreenshot);
            var vanillaApi = VanillaApiHolder.INSTANCE.getApi();
            vanillaApi.screenshot(file, message);
            class_2561 finalMessage;
            // The module reads the shared buffer while the lock is held, so a concurrent
            // saveTexture skips instead of refilling it; the module's returned text is what gets
            // posted.
            try (var ex = getScreenshotBuffer().lockHandle()) {
                getScreenshotBuffer().extendTimeout(300000L);
                finalMessage = saver.get().takeScreenshot(file,
                    message,
                    width,
                    height,
                    getScreenshotBuffer().getResource());
            }
            postMessage.accept(finalMessage);
        } catch (Exception e) {
            log.warn("Couldn't save screenshot", e);
            postMessage.accept(TextUtil2.translatable("screenshot.failure", e.getMessage()));
        }
    }

    /**
     * Builds an opaque image from the shared buffer: the alpha byte at i + 3 is ignored and alpha
     * is forced to 255.
     */
    @NotNull
    private static BufferedImage toBufferedImage(int width, int height) {
        try (var ex = getScreenshotBuffer().lockHandle()) {
            ByteBuffer sourceBuffer = getScreenshotBuffer().getResource();
            sourceBuffer.position(0);
            BufferedImage targetImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    // Row-major RGBA offset; on an image 4 pixels wide, pixel (2, 1) starts at (2
                    // + 4) × 4 = 24.
                    int i = (x + y * width) * 4; // * 4 because of RGBA
                    int pixel = (0xFF & 0xFF) << 24 | // alpha 255
                        (sourceBuffer.get(i) & 0xFF & 0xFF) << 16 | // red
                        (sourceBuffer.get(i + 1) & 0xFF & 0xFF) << 8 |  // green
                        (sourceBuffer.get(i + 2) & 0xFF & 0xFF); // blue
                    // GL rows run bottom to top, so source row y is written to image row height -
                    // 1 - y; with height 3, row 0 becomes row 2.
                    targetImage.setRGB(x, height - (y + 1), pixel);
                }
            }
            return targetImage;
        }
    }
}
