/*
 * Supplies labels, text measurements and icon textures for class_3288 entries through the
 * TextLayout interface. buildLabel splits the entry's title with method_1728 and keeps at most two
 * lines, and the two measure methods fold those lines into one number. iconFor keys a per-instance
 * cache by method_14463(). On the first request for a key it loads pack.png, decodes it with
 * ImageIO and uploads it as an RGBA8 texture, falling back to the unknown-pack identifier when the
 * file is absent or an exception is thrown.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3288;
import net.minecraft.class_5481;
import net.minecraft.class_7367;
import org.lwjgl.opengl.GL11;

public class PackIconProvider implements TextLayout<class_3288, class_5481> {
    private final class_2960 unknownPackIcon = Identifiers.minecraft("textures/misc/unknown_pack.png");
    /**
     * A plain HashMap with no eviction; fallback identifiers are stored like real ones, so a
     * failed load is not retried for that key.
     */
    private final Map<String, class_2960> iconCache = Maps.newHashMap();

    public PackIconProvider() {
    }

    @Override
    public List<class_5481> buildLabel(class_3288 resourcePack) {
        class_2561 packTitle = resourcePack.method_29483().method_45282(resourcePack.method_14459());
        return class_310.method_1551().field_1772.method_1728(packTitle, 157).stream().limit(2L).collect(ImmutableList.toImmutableList());
    }

    @Override
    public int measureHeight(List<class_5481> lines) {
        // Starting at 0 means an empty list measures 0.
        int max = 0;
        for (class_5481 line : lines) {
            int lineHeight = BaseMatrixTransform.textRenderer().method_30880(line);
            if (lineHeight > max) {
                max = lineHeight;
            }
        }
        return max;
    }

    @Override
    public float measureWidth(List<class_5481> lines, boolean shadow) {
        // Multiplies the per-line box height by the line count, so an empty list gives 0.
        return TextRenderHelper.getBoxHeight(shadow) * lines.size();
    }

    @Override
    public class_2960 getFallbackIcon() {
        return this.unknownPackIcon;
    }

    @Override
    public class_2960 iconFor(class_3288 resourcePack) {
        return this.iconCache.computeIfAbsent(resourcePack.method_14463(), i -> loadIcon(class_310.method_1551().method_1531(), resourcePack));
    }

    private class_2960 loadIcon(class_1060 textureManager, class_3288 resourcePack) {
        try (class_3262 resourcePack2 = resourcePack.method_14458()) {
            class_7367 texturePointer = resourcePack2.method_14410(new String[]{"pack.png"});
            if (texturePointer == null) {
                return this.unknownPackIcon;
            }

            InputStream stream = (InputStream) texturePointer.get();
            String packId = resourcePack.method_14463();
            // Builds the path as pack/, then the id passed through class_156.method_30309 with
            // class_2960::method_29184, then the hex SHA-1 of the raw id, then /icon. The hash
            // keeps two ids apart even if the first part maps them to the same text.
            class_2960 stencilId = Identifiers.minecraft("pack/" + class_156.method_30309(packId, class_2960::method_29184) + "/" + Hashing.sha1().hashUnencodedChars(packId) + "/icon");
            try {
                // ImageIO.read returns null when no reader accepts the data, so getWidth then
                // throws and the catch below returns the fallback.
                BufferedImage bufferedImage = ImageIO.read(stream);
                // Four bytes per pixel, so a 64 by 64 image needs 16384 bytes.
                ByteBuffer buffer = BufferUtil.allocateNativeBuffer(bufferedImage.getWidth() * bufferedImage.getHeight() * 4);
                ImageConverter.copyToBuffer(bufferedImage, buffer);
                // Resets the position so the upload reads from the first pixel regardless of where
                // the copy left it.
                buffer.position(0);
                RenderMatrices.runWithErrorCheck(() -> {
                    FeatherTextures.createTexture(
                            stencilId,
                            new FeatherTexture.TextureDescriptor(bufferedImage.getWidth(), bufferedImage.getHeight(), FeatherTexture.PixelFormat.RGBA8)
                    ).upload(new FeatherTexture.PixelData(buffer, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE));
                }, "PackProvider::loadPackIcon::FeatherTexture.upload");
            } finally {
                // Closes the stream even when decoding or upload throws, before the outer catch
                // handles the exception.
                stream.close();
            }
            return stencilId;
        } catch (Exception exception) {
            // The fallback returned here is what computeIfAbsent caches.
            return this.unknownPackIcon;
        }
    }
}
