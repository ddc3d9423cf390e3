package net.selvotro.feather;

import com.mojang.blaze3d.textures.GpuTexture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnknownNullability;
import org.jspecify.annotations.NonNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Reads GPU textures and framebuffers into one shared native buffer and writes the pixels out as
 * PNG files. GL reads must run on the render thread.
 */
public class ScreenshotCapture {

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ScreenshotImpl");
  private static final FeatherAssert preconditions = Assertions.forName("ScreenshotImpl");
  /**
   * Both framebuffer paths share this flag, so only the first non-GlTexture warning from either
   * path is ever logged.
   */
  private static final AtomicBoolean warningShown = new AtomicBoolean(false);

  /**
   * Shared buffer for capturing and converting screenshots. Locked during capture for thread
   * safety; its native memory is freed once it has gone unused for a while.
   */
  private static LockedLifetime<ByteBuffer> bufferPool = null;

  /** Held from filling the shared buffer until its pixels have been saved and handed on. */
  private static final ReentrantLock captureLock = new ReentrantLock();

  /**
   * Set from filling the shared buffer until a write on the scheduler has saved it, which takes
   * captureLock on another thread, so no capture refills the buffer in between.
   */
  private static final AtomicBoolean writePending = new AtomicBoolean(false);

  /**
   * Created lazily on first use. Its release action is memFree, so every buffer handed to
   * replaceResource must come from memAlloc.
   */
  private static synchronized LockedLifetime<ByteBuffer> obtainBuffer() {
    if (bufferPool == null) {
      bufferPool =
          LockedLifetime.create(
              Objects.requireNonNull(GuiceServices.getInstance(ValueHandler.class)),
              "Screenshot buffer",
              null,
              120_000L,
              null,
              MemoryUtil::memFree,
              null);
    }
    return bufferPool;
  }

  /**
   * Reads texture data from an RHI texture.
   *
   * @param texture The RHI texture to read from
   * @return ByteBuffer containing the texture data
   * @throws IllegalStateException if the texture cannot be read
   */
  public static @NonNull ByteBuffer readTextureBytes(@UnknownNullability RhiTexture texture)
      throws IllegalStateException {
    if (texture == null) preconditions.throwIllegalArgument("texture cannot be null");
    // Downloads mip level 0 in the texture's native format.
    return DebugFlags.getInstance()
        .getUploadQueue()
        .downloadTexture(texture, 0, null);
  }

  /**
   * Reads texture data from an RHI texture.
   *
   * @param texture The RHI texture to read from
   * @param pixelFormat The pixel format to use for reading
   * @return ByteBuffer containing the texture data
   * @throws IllegalStateException if the texture cannot be read
   * @throws IllegalArgumentException if parameters are invalid
   */
  public static @NonNull ByteBuffer readTexture(
      @UnknownNullability RhiTexture texture, @UnknownNullability TextureFormat2 pixelFormat)
      throws IllegalStateException, IllegalArgumentException {
    if (texture == null) preconditions.throwIllegalArgument("texture cannot be null");
    if (pixelFormat == null) preconditions.throwIllegalArgument("pixel format cannot be null");
    return DebugFlags.getInstance().getUploadQueue().downloadTexture(texture, 0, pixelFormat);
  }

  /** Resets the pixel pack state so that reads are tightly packed. */
  private static void setPixelStoreDefaults() {
    // Alignment 1 with zero row length and skips makes each row exactly width*4 bytes with no
    // padding, which matches requiredSize. Callers save and restore these settings.
    GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
    GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, 0);
    GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, 0);
    GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, 0);
  }

  /**
   * Reads pixel data from a given texture ID, directly into a pre-allocated buffer, in a specified
   * format.
   *
   * @param textureId The OpenGL texture ID to read from.
   * @param width The width of the texture.
   * @param height The height of the texture.
   * @param buffer The pre-allocated ByteBuffer to store the texture data.
   * @param pixelFormat The desired pixel format for the texture data.
   * @return A ByteBuffer containing the texture data.
   */
  @Deprecated
  public static ByteBuffer readFromTextureId(
      int textureId,
      int width,
      int height,
      @NotNull ByteBuffer buffer,
      TextureFormat2 pixelFormat)
      throws IllegalStateException, IllegalArgumentException {
    // On a non-GL backend the buffer is returned with its position and limit unchanged.
    if (!RenderMatrices.isOnRenderThread())
      throw new IllegalStateException("Must be called from RenderThread");
    if (!DebugFlags.isOpenGl()) {
      LOGGER.warn("Screenshot readFromTextureById skipped: non-GL backend not supported yet");
      return buffer;
    }

    // Four bytes per pixel, counted from the buffer's current position; e.g. 1920x1080 needs
    // 8,294,400 bytes.
    int requiredSize = width * height * 4;
    if (requiredSize > buffer.capacity() - buffer.position())
      throw new IllegalArgumentException(
          "Incorrect buffer size, it doesn't have enough space " + "for the texture data.");

    // Saved before the bind and restored in finally, so the caller's binding and pack state
    // survive even if the read throws.
    RenderStates.INSTANCE.saveTextureBinding(GL11.GL_TEXTURE_2D);
    RenderStates.INSTANCE.savePixelStorePack();

    try {
      setPixelStoreDefaults();
      GlState.bindTextureTarget(GL11.GL_TEXTURE_2D, textureId);
      GL11.glGetTexImage(
          GL11.GL_TEXTURE_2D,
          0,
          GlEnums.pixelFormatToGl(pixelFormat),
          GlEnums.pixelTypeOfFormat(pixelFormat),
          buffer
      );
    } finally {
      RenderStates.INSTANCE.resetPixelStorePack();
      RenderStates.INSTANCE.resetTextureBinding();
    }

    // The read leaves the position where it was, so it is advanced here. The limit is set first so
    // the new position never exceeds it. Afterwards position == limit == old position +
    // requiredSize.
    buffer.limit(buffer.position() + requiredSize);
    buffer.position(buffer.position() + requiredSize);

    return buffer;
  }

  /**
   * Reads pixel data from a given framebuffer, directly into a pre-allocated buffer, in a specified
   * format.
   *
   * @param framebuffer The Minecraft RenderTarget to read from.
   * @param x The x-coordinate of the region to read.
   * @param y The y-coordinate of the region to read.
   * @param width The width of the region to read.
   * @param height The height of the region to read.
   * @param buffer The pre-allocated ByteBuffer to store the framebuffer data.
   * @param pixelFormat The desired pixel format for the framebuffer data.
   * @return A ByteBuffer containing the framebuffer data.
   */
  public static ByteBuffer readFromFramebuffer(
      @NotNull class_276 framebuffer,
      int x,
      int y,
      int width,
      int height,
      @NotNull ByteBuffer buffer,
      TextureFormat2 pixelFormat)
      throws IllegalStateException, IllegalArgumentException {
    // A read of the whole target from 0,0 goes straight to the color texture. Any sub-region goes
    // through the framebuffer read below.
    if (x == 0
        && y == 0
        && width == framebuffer.field_1482
        && height == framebuffer.field_1481) {
      GpuTexture colorTexture = RenderSystemHelper.getColorTexture(framebuffer);
      if (colorTexture instanceof class_10868 glTexture) {
        int colorTextureId = glTexture.method_68427();
        return readFromTextureId(colorTextureId, width, height, buffer, pixelFormat);
      }
      // compareAndSet lets only one caller log, even across threads.
      if (warningShown.compareAndSet(false, true)) {
        LOGGER.warn("readFromFramebuffer skipped: RenderTarget color attachment is not a GlTexture");
      }
      return buffer;
    }

    return readFromFramebufferViaFbo(framebuffer, x, y, width, height, buffer, pixelFormat);
  }

  private static ByteBuffer readFromFramebufferViaFbo(
      @NotNull class_276 framebuffer,
      int x,
      int y,
      int width,
      int height,
      @NotNull ByteBuffer buffer,
      TextureFormat2 pixelFormat)
      throws IllegalStateException, IllegalArgumentException {
    if (!RenderMatrices.isOnRenderThread())
      throw new IllegalStateException("Must be called from RenderThread");
    if (!DebugFlags.isOpenGl()) {
      LOGGER.warn("Screenshot readFromFramebufferViaFBO skipped: non-GL backend not supported yet");
      return buffer;
    }

    int requiredSize = width * height * 4;
    if (requiredSize > buffer.capacity() - buffer.position())
      throw new IllegalArgumentException(
          "Incorrect buffer size, it doesn't have enough space " + "for the texture data.");

    GpuTexture colorTexture = RenderSystemHelper.getColorTexture(framebuffer);
    GpuTexture depthTexture = RenderSystemHelper.getDepthTexture(framebuffer);

    // Both attachments must be GL textures because the framebuffer id is obtained from the color
    // texture together with the depth texture.
    if (colorTexture instanceof class_10868 glColorTexture
        && depthTexture instanceof class_10868 glDepthTexture) {
      class_10865 device = GlState.getGlBackend();
      int fboId = glColorTexture.method_68426(device.method_68401(), glDepthTexture);
      // Restored in finally, so the caller's framebuffer binding and pack state survive a failed
      // read.
      RenderStates.INSTANCE.saveFramebuffers();
      RenderStates.INSTANCE.savePixelStorePack();
      try {
        setPixelStoreDefaults();
        GlState.bindFramebuffer(GL30.GL_FRAMEBUFFER, fboId);
        GL11.glReadPixels(
            x, y, width, height, GlEnums.pixelFormatToGl(pixelFormat),
            GlEnums.pixelTypeOfFormat(pixelFormat), buffer);
      } finally {
        RenderStates.INSTANCE.resetPixelStorePack();
        RenderStates.INSTANCE.resetFramebuffers();
      }

      buffer.limit(buffer.position() + requiredSize);
      buffer.position(buffer.position() + requiredSize);

      return buffer;
    }

    if (warningShown.compareAndSet(false, true)) {
      LOGGER.warn(
          "readFromFramebufferViaFBO skipped: RenderTarget color/depth attachment is not a GlTexture");
    }
    return buffer;
  }

  /** Saves the contents of a GPU texture as a screenshot. */
  public void saveTexture(
      File targetFile, RhiTexture texture, boolean supportAlpha, boolean parallel, boolean chat) {
    stageTexture(targetFile, texture, supportAlpha, parallel, chat);
  }

  /** Captures a framebuffer and saves it as a screenshot. */
  public void saveFramebuffer(File targetFile, class_276 target, boolean chat) {
    // Pixel copying and PNG writing run on the scheduler. The image is closed as soon as its
    // pixels are copied, before the slower PNG write.
    class_318.method_1663(
        target,
        image ->
            WishMod.getScheduler()
                .execute(
                    () -> {
                      int width = image.method_4307();
                      int height = image.method_4323();
                      captureLock.lock();
                      try {
                        try (class_1011 ignored = image) {
                          uploadPixels(image.method_48463(), width, height);
                        }
                        writePng(targetFile, width, height, chat);
                      } finally {
                        captureLock.unlock();
                      }
                    }));
  }

  /**
   * Uploads pixel data to the buffer with Y-flip for correct OpenGL/image orientation.
   *
   * @param abgr pixel data in ABGR format
   * @param width image width
   * @param height image height
   */
  private static void uploadPixels(int[] abgr, int width, int height) {
    // Blocks on the guard, unlike the staging methods, which give up when the buffer is busy.
    LockedLifetime<ByteBuffer> screenshotBuffer = obtainBuffer();
    try (var lock = screenshotBuffer.acquireGuard()) {
      int size = width * height * 4;
      // The buffer only ever grows. A larger existing buffer is reused, with the limit cut to this
      // image's size.
      if (screenshotBuffer.isEmpty() || screenshotBuffer.requireResource().capacity() < size) {
        screenshotBuffer.replaceResource(MemoryUtil.memAlloc(size));
      }
      ByteBuffer buffer = screenshotBuffer.requireResource();
      buffer.clear();
      buffer.limit(size);

      // Little-endian ints store each int's low byte first. Source row y lands in row height-1-y;
      // e.g. with height 4, row 0 goes to row 3.
      IntBuffer rows = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
      for (int y = 0; y < height; y++) {
        rows.position((height - 1 - y) * width);
        rows.put(abgr, y * width, width);
      }
    }
  }

  private void stageTextureId(
      File targetFile,
      int textureId,
      int width,
      int height,
      boolean supportAlpha,
      boolean parallel,
      boolean chat) {
    int bufferSize = width * height * 4;

    LockedLifetime<ByteBuffer> screenshotBuffer = obtainBuffer();
    // tryAcquireGuard returns null while another capture holds the buffer, so this capture is
    // dropped instead of waiting.
    try (var lock = screenshotBuffer.tryAcquireGuard()) {
      if (lock == null || writePending.get()) {
        return;
      }

      if (screenshotBuffer.isEmpty() || screenshotBuffer.requireResource().capacity() < bufferSize) {
        screenshotBuffer.replaceResource(org.lwjgl.system.MemoryUtil.memAlloc(bufferSize));
      }
      ByteBuffer buffer = screenshotBuffer.requireResource();
      buffer.clear();

      readFromTextureId(textureId, width, height, buffer, TextureFormat2.RGBA8_UNORM);

      // readFromTextureId left the position at bufferSize; the limit now matches it.
      buffer.limit(bufferSize);
      writePending.set(parallel);
    }

    // When parallel, encoding runs on the scheduler after this guard is released; toImage and
    // writePng take the guard again to read the buffer, and writePending keeps other captures
    // from refilling it until then.
    if (parallel) {
      WishMod.getScheduler()
          .execute(
              () -> {
                try {
                  writePng(targetFile, width, height, chat);
                } finally {
                  writePending.set(false);
                }
              });
    } else {
      writePng(targetFile, width, height, chat);
    }
  }

  private void stageTexture(
      File targetFile, RhiTexture texture, boolean supportAlpha, boolean parallel, boolean chat) {
    int width = texture.getWidth();
    int height = texture.getHeight();

    LockedLifetime<ByteBuffer> screenshotBuffer = obtainBuffer();
    // Dropped, like a busy guard, while another capture is still using the buffer.
    if (writePending.get() || !captureLock.tryLock()) {
      return;
    }
    try (var lock = screenshotBuffer.tryAcquireGuard()) {
      if (lock == null) {
        return;
      }
      // Downloaded first, so the buffer is sized to the bytes actually returned rather than to
      // width*height*4.
      ByteBuffer data = readTexture(texture, TextureFormat2.RGBA8_UNORM);

      if (screenshotBuffer.isEmpty() || screenshotBuffer.requireResource().capacity() < data.remaining()) {
        screenshotBuffer.replaceResource(MemoryUtil.memAlloc(data.remaining()));
      }

      ByteBuffer buffer = screenshotBuffer.requireResource();
      buffer.clear();
      buffer.limit(data.remaining());
      // Copies data's remaining bytes into the buffer, starting at its cleared position 0.
      MemoryUtil.memCopy(data, buffer);
      writePending.set(parallel);
    } finally {
      captureLock.unlock();
    }

    if (parallel) {
      WishMod.getScheduler()
          .execute(
              () -> {
                try {
                  writePng(targetFile, width, height, chat);
                } finally {
                  writePending.set(false);
                }
              });
    } else {
      writePng(targetFile, width, height, chat);
    }
  }

  private void writePng(File targetFile, int width, int height, boolean chat) {
    class_310.method_1551();

    // With chat off, messages are discarded. Otherwise they are posted through the scheduler
    // instead of being sent from this thread.
    Consumer<class_2561> chatConsumer =
        !chat
            ? (x) -> {}
            : (chatComponent) ->
                WishMod.getScheduler()
                    .runOnMainThread(() -> ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(), chatComponent));

    captureLock.lock();
    try {
      BufferedImage image = toImage(width, height);

      // A failed write is logged and rethrown, so the failure message is sent instead.
      try {
        ImageIO.write(image, "PNG", targetFile);
        LOGGER.info("Screenshot saved to: " + targetFile.getAbsolutePath());
      } catch (IOException e) {
        LOGGER.error("Failed to save screenshot", e);
        throw e;
      }

      class_2558 event = ClickEvents.openFile(targetFile.getAbsolutePath());
      class_2561 component =
          TextUtils.literal(targetFile.getName())
              .method_27692(class_124.field_1073)
              .method_27694(x -> x.method_10958(event));
      class_2561 message = TextUtils.translatableArgs("screenshot.success", component);

      ScreenshotEvents.screenshotSavedEvent.invoker().screenshot(targetFile, message);

      // The module gets the shared buffer while the guard is held, so no capture can replace it
      // during captureFromPixels.
      try (var lock = obtainBuffer().acquireGuard()) {
        // Extend lifetime for post-processing before supplying the buffer.
        obtainBuffer().extendLifetimeNanos(300_000L);
        message = GuiceServices.getInstance(ScreenshotModule.class)
            .captureFromPixels(targetFile, message, width, height, obtainBuffer().requireResource());
      }

      chatConsumer.accept(message);
    } catch (Exception exception) {
      LOGGER.warn("Couldn't save screenshot", exception);
      chatConsumer.accept(TextUtils.translatableArgs("screenshot.failure", exception.getMessage()));
    } finally {
      captureLock.unlock();
    }
  }

  @NotNull
  private static BufferedImage toImage(int width, int height) {
    try (var lock = obtainBuffer().acquireGuard()) {
      ByteBuffer buffer = obtainBuffer().requireResource();
      // Rewinds so reading starts at the first pixel, wherever staging left the position.
      buffer.position(0);

      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      int[] dst =
          ((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData();

      ByteBuffer le = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
      java.nio.IntBuffer src = le.asIntBuffer();
      int pixels = width * height;
      int[] srcInts = new int[pixels];
      // Copies exactly width*height ints; a buffer holding fewer than width*height*4 bytes makes
      // this throw.
      src.get(srcInts, 0, pixels);

      for (int y = 0; y < height; y++) {
        int srcRow = y * width;
        // Rows are written bottom-up, which flips the image vertically.
        int dstRow = (height - 1 - y) * width;
        for (int x = 0; x < width; x++) {
          int rgba = srcInts[srcRow + x];
          // Swaps red and blue and forces opaque alpha. Bytes R=0x11 G=0x22 B=0x33 A=0x44 read
          // little-endian as 0x44332211 and become 0xFF112233.
          dst[dstRow + x] = 0xFF000000 | ((rgba & 0xFF) << 16) | (rgba & 0xFF00) | ((rgba >>> 16) & 0xFF);
        }
      }

      return image;
    }
  }
}
