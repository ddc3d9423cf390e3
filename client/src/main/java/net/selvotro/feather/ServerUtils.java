/*
 * Static helpers for server pings, leaving a world, and server icon textures. One class_644 pinger
 * is shared across calls. Icons given as base64 or raw bytes are decoded with ImageIO and checked
 * to be 64 by 64 pixels. They are then uploaded as an RGBA8 texture and registered at the given
 * location inside a RenderTask. Failures are logged rather than thrown, except for base64 decoding
 * errors.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.imageio.ImageIO;

import net.minecraft.class_12239;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_644;

import org.apache.logging.log4j.Logger;

public class ServerUtils {
    private static final FeatherAssert checker = Assertions.forName("ServerUtil");
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ServerUtil");
    /**
     * A single pinger instance shared by every ping; shutdown calls its method_3000.
     */
    private static final class_644 pinger = new class_644();

    public static void pingServer(class_642 serverData, Runnable runnable) {
        // Same as pingServerWithCallbacks with a second callback that does nothing.
        pingServerWithCallbacks(serverData, runnable, () -> {
        });
    }

    public static void pingServerWithCallbacks(class_642 serverData, Runnable onIcon, Runnable onReply) {
        // The ping is skipped when method_55825 already returns field_47884. Any Throwable from
        // the ping call is logged and swallowed.
        boolean pinged = serverData.method_55825() == class_642.class_9083.field_47884;

        if (!pinged) {
            try {
                pinger.method_3003(serverData, onIcon, onReply,
                                   class_12239.method_75867(class_310.method_1551().field_1690.method_1639())
                );
            } catch (Throwable e) {
                LOGGER.error(e);
            }
        }
    }

    public static void shutdown() {
        pinger.method_3000();
    }

    public static void saveAndQuitWorld(class_310 minecraft) {
        if (minecraft.field_1687 == null) {
            return;
        }

        // Read before method_8525, so the branch uses the value from before that call.
        boolean local = minecraft.method_1542();

        minecraft.field_1687.method_8525(class_638.field_61021);

        if (local) {
            minecraft.method_76795(new class_424(TextUtils.translatable("menu.savingLevel")), false);
        } else {
            minecraft.method_72099();
        }
    }

    public static void setIconFromBase64(class_2960 iconLocation, String b64) {
        // Decoding happens outside any try, so malformed base64 throws IllegalArgumentException to
        // the caller.
        byte[] bytes = Base64.getDecoder().decode(b64);

        setIconFromBytes(iconLocation, bytes);
    }

    public static void setIconFromBytes(class_2960 iconLocation, byte[] bytes) {
        BufferedImage image;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            // ImageIO.read returns null for a format it does not recognise. The resulting
            // NullPointerException on getWidth is caught by the handler below and logged.
            image = ImageIO.read(bais);

            checker.that(image.getWidth() == 64, "Must be 64 pixels wide");
            checker.that(image.getHeight() == 64, "Must be 64 pixels high");
        } catch (Throwable t) {
            LOGGER.error("Invalid icon for server", t);
            return;
        }

        RenderTask.runAndGetInt(() -> {
            try {
                // Four bytes per pixel, so a 64 by 64 icon needs 16384 bytes.
                ByteBuffer pixels = BufferUtil.allocateNative(image.getWidth() * image.getHeight() * 4);
                ImageConverter.copyToBuffer(image, pixels);

                TextureDesc desc = TextureDesc.texture2d(image.getWidth(), image.getHeight(), TextureFormat2.RGBA8_UNORM).build();
                RhiTexture texture = RhiTexture.create("server_icon", desc);
                RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.create2d(texture.getWidth(), texture.getHeight(), TextureFormat2.RGBA8_UNORM).build();
                texture.upload(uploadDesc, pixels);

                // setTakesOwnership(true) hands the texture handle over to the registered texture.
                MinecraftTextureManager.createTexture("server_icon", texture.getHandle())
                        .setLocation(iconLocation)
                        .setTakesOwnership(true)
                        .register();
            } catch (Throwable t) {
                LOGGER.error("Failed to upload server icon texture", t);
            }
        }, "ServerUtil::uploadIcon");
    }
}
