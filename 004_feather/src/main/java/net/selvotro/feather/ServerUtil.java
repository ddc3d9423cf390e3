/*
 * Pings servers through one shared vanilla pinger, and turns a server favicon into a texture
 * registered in Minecraft's TextureManager. An icon is decoded from Base64 or raw bytes and must
 * be 64 by 64 pixels. It is copied into an RGBA buffer, uploaded as an RGBA8 texture and imported
 * through MinecraftTextureManager under the given location. Decode and size problems are logged
 * before any GL work starts. Upload failures are logged inside ErrorGuard.runWithGlErrorCheck, and
 * neither kind is rethrown.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.imageio.ImageIO;

import net.minecraft.class_12239;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_644;

import org.apache.logging.log4j.Logger;

public class ServerUtil {

  private static final NamedPreconditions logger = Assertions.assertThat("ServerUtil");
  private static final Logger errorLogger = DevLog.getLogger("ServerUtil");
  private static final class_644 serverPinger = new class_644();

  public static void pingServer(class_642 serverData, Runnable pingReceivedCallback) {
    // Servers whose state is field_47884 are not pinged.
    if (serverData.method_55825() == class_642.class_9083.field_47884) return;
    try {
      serverPinger.method_3003(
          serverData,
          pingReceivedCallback,
          () -> {},
          class_12239.method_75867(class_310.method_1551().field_1690.method_1639()));
    } catch (UnknownHostException e) {
      // The exception is printed and swallowed, so pingServer itself never throws
      // UnknownHostException.
      e.printStackTrace();
    }
  }

  public static void reset() {}

  /**
   * Base64 decoding happens before the try block in the byte overload, so malformed Base64 throws
   * IllegalArgumentException to the caller.
   */
  public static void uploadIcon(class_2960 location, String favicon) {
    uploadIcon(
        location,
        Base64.getDecoder()
            .decode(favicon));
  }

  public static void uploadIcon(class_2960 location, byte[] bytes) {
    BufferedImage image;

    try {
      // ImageIO.read returns null for unrecognised bytes, and the width check then throws inside
      // this try, which logs it as an invalid icon.
      image =
          ImageIO.read(
              new ByteArrayInputStream(bytes));
      logger.checkArgument(image.getWidth() == 64, "Must be 64 pixels wide");
      logger.checkArgument(image.getHeight() == 64, "Must be 64 pixels high");
    } catch (Throwable e) {
      errorLogger.error("Invalid icon for server", e);
      return;
    }

    ErrorGuard.runWithGlErrorCheck(
        () -> {
          try {
            ByteBuffer imageBuffer =
                BufferAllocator.allocate(image.getWidth() * image.getHeight() * 4);
            TextureUtil.copyImageToBuffer(image, imageBuffer);
            Texture texture =
                Texture.create(
                    "server_icon",
                    RhiTextureDesc.texture2D(image.getWidth(), image.getHeight(), InternalFormat.RGBA8)
                        .build(),
                    SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
            texture.upload7(PixelFormat.RGBA, ComponentType.UNSIGNED_BYTE, imageBuffer);
            MinecraftTextureManager.importTexture("server_icon", texture)
                .setLocation(location)
                .setOwnsGl(true)
                .register();
          } catch (Throwable e) {
            errorLogger.error("Failed to upload server icon texture", e);
          }
        },
        "ServerUtil::uploadIcon");
  }
}
