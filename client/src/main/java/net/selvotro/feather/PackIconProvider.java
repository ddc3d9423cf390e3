/*
 * Supplies display data for resource pack entries: a description cut to at most two lines, the
 * measurements of those lines, and an icon texture. Icons are read from each pack's pack.png,
 * decoded, uploaded as a GPU texture and registered under a generated location, then cached by
 * pack id so each pack is loaded once. A pack without pack.png, or any failure while loading,
 * yields the unknown-pack icon, and that fallback is cached too.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3288;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_7367;

public class PackIconProvider implements PackIconSource {
    private final class_2960 defaultIcon = Identifiers.minecraftId("textures/misc/unknown_pack.png");
    private final Map<String, class_2960> iconCache = Maps.newHashMap();

    public List<class_5481> wrapPackDescription(class_3288 packEntry) {
        class_5348 description = packEntry.method_29483().method_45282(packEntry.method_14459());
        // 157 is the width handed to the line splitter; limit(2) keeps at most the first two
        // lines, so longer descriptions are cut off.
        return class_310.method_1551().field_1772.method_1728(description, 157).stream()
                .limit(2L).collect(ImmutableList.toImmutableList());
    }


    @Override
    public int countItems(List items) {
        // The result is the widest line's width, or 0 for an empty list.
        int xSize = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            final class_5481 line = (class_5481) iterator.next();
            int lineSize = Fonts.sequenceWidth(line);
            if (lineSize > xSize) {
                xSize = lineSize;
            }
        }
        return xSize;
    }


    @Override
    public float computeWidth(List items, boolean shadow) {
        // Multiplies one line's text height by the line count; two lines with a height of 9 give
        // 18.
        return Fonts.textHeight(shadow) * items.size();
    }


    @Override
    public class_2960 getDefaultIcon() {
        return defaultIcon;
    }

    public class_2960 getPackIcon(class_3288 pack) {
        // Cached results include the default icon returned by a failed load, so a failing pack is
        // not retried while this provider lives.
        return iconCache.computeIfAbsent(pack.method_14463(), string -> loadPackIcon(class_310.method_1551().method_1531(), pack));
    }

    private class_2960 loadPackIcon(class_1060 textureManager, class_3288 pack) {
        // try-with-resources closes the pack resources on every exit path, including the
        // default-icon returns.
        try (class_3262 resourcePack = pack.method_14458()) {
            class_7367<InputStream> ioSupplier = resourcePack.method_14410(new String[]{"pack.png"});
            if (ioSupplier == null) {
                return defaultIcon;
            } else {
                class_2960 resourceLocation;
                InputStream inputStream = ioSupplier.get();
                try {
                    String packId = pack.method_14463();
                    // Appending the SHA-1 of the raw id keeps locations for distinct pack ids
                    // apart even if their transformed forms coincide.
                    resourceLocation = Identifiers.minecraftId("pack/" + class_156.method_30309(packId, class_2960::method_29184) + "/" + Hashing.sha1().hashUnencodedChars(packId) + "/icon");
                    // ImageIO.read returns null when no reader fits the data; the next line then
                    // throws and the catch below returns the default icon.
                    BufferedImage bufferedImage = ImageIO.read(inputStream);
                    // Four bytes per RGBA8 pixel: a 64x64 icon needs 64 * 64 * 4 = 16384 bytes.
                    ByteBuffer byteBuffer = BufferUtil.allocateNative(bufferedImage.getWidth() * bufferedImage.getHeight() * 4);
                    ImageConverter.copyToBuffer(bufferedImage, byteBuffer);
                    // Back to the first pixel, so the upload reads the whole image.
                    byteBuffer.position(0);

                    RenderTask.runAndGetInt(() -> {
                        TextureDesc desc = TextureDesc.texture2d(bufferedImage.getWidth(), bufferedImage.getHeight(), TextureFormat2.RGBA8_UNORM).build();
                        RhiTexture texture = RhiTexture.create(
                                "pack_icon_" + packId,
                                desc
                        );

                        RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.create2d(
                                texture.getWidth(),
                                texture.getHeight(),
                                TextureFormat2.RGBA8_UNORM
                        ).build();
                        texture.upload(uploadDesc, byteBuffer);

                        // Binds the uploaded texture's handle to resourceLocation, the same value
                        // this method returns.
                        MinecraftTextureManager.createTexture(
                                "pack_icon_" + packId,
                                texture.getHandle()
                        )
                        .setLocation(resourceLocation)
                        .register();
                    }, "PackProvider::loadPackIcon");
                } finally {
                    inputStream.close();
                }
                return resourceLocation;
            }
        } catch (Exception exception) {
            return this.defaultIcon;
        }
    }


    @Override
    public class_2960 getIcon(Object pack) {
        // Throws ClassCastException for anything other than a pack entry; getItems casts the same
        // way.
        return getPackIcon((class_3288) pack);
    }


    @Override
    public List getItems(Object pack) {
        return wrapPackDescription((class_3288) pack);
    }
}
