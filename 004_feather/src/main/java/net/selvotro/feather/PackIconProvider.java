/*
 * Supplies tooltip content for class_3288 objects: text built with method_29483 and method_45282,
 * the size of that text, and an icon texture id. getIcon looks in iconCache under method_14463. On
 * a miss it calls loadPackIcon, which reads the object's "pack.png", decodes it with ImageIO,
 * copies the pixels into an RGBA buffer, uploads them as a GL texture and registers it under a
 * generated id. Any failure yields defaultIcon, and that is cached too, so each key is loaded at
 * most once per provider.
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

public class PackIconProvider implements TooltipData<class_3288, class_5481> {

    private final class_2960 defaultIcon = Identifiers.of("textures/misc/unknown_pack.png");
    private final Map<String, class_2960> iconCache = Maps.newHashMap();

    @Override
    public List<class_5481> getDescriptionLines(class_3288 object) {
        class_2561 info = object.method_29483().method_45282(object.method_14459());
        // Wraps the text at width 157 and keeps only the first two wrapped lines, returned as an
        // immutable list.
        return class_310.method_1551().field_1772.method_1728(info, 157).stream().limit(2).collect(ImmutableList.toImmutableList());
    }

    @Override
    public int countLines(List<class_5481> content) {
        // Keeps the widest line as measured by FontMetrics.getOrderedTextWidth, so an empty list
        // returns 0.
        int count = 0;
        for(class_5481 line : content) {
            int width = FontMetrics.getOrderedTextWidth(line);
            if(width > count) {
                count = width;
            }
        }
        return count;
    }

    @Override
    public float measureWidth(List<class_5481> content, boolean header) {
        // Gives one getSizeFor(header) unit per line, so three lines give three times that size.
        return FontMetrics.getSizeFor(header) * content.size();
    }

    @Override
    public class_2960 getDefaultIcon() {
        return this.defaultIcon;
    }
    
    @Override
    public class_2960 getIcon(class_3288 t) {
        return this.iconCache.computeIfAbsent(t.method_14463(), name -> {
            return loadPackIcon(class_310.method_1551().method_1531(), t);
        });
    }

    private class_2960 loadPackIcon(class_1060 manager, class_3288 container) {
        try (class_3262 resourceFile = container.method_14458()) {
            class_7367 supplier = resourceFile.method_14410(new String[] { "pack.png" });
            if (supplier != null) {
                InputStream stream = (InputStream) supplier.get();
                String name = container.method_14463();
                // Appending the SHA-1 of the unfiltered name keeps ids apart when two names filter
                // to the same text.
                class_2960 id = Identifiers.of("pack/" + class_156.method_30309(name, class_2960::method_29184) + "/" + Hashing.sha1().hashUnencodedChars(name) + "/icon");
                try {
                    BufferedImage bufferedImage = ImageIO.read(stream);
                    // Uses four bytes per pixel, so a 64×64 icon needs 16384 bytes. ImageIO.read
                    // returns null for an unknown format, which throws here and ends in the catch.
                    ByteBuffer buffer = BufferAllocator.createByteBuffer(bufferedImage.getWidth() * bufferedImage.getHeight() * 4);
                    TextureUtil.copyImageToBuffer(bufferedImage, buffer);

                    ErrorGuard.runWithGlErrorCheck(() -> {
                        RhiTextureDesc descriptor = RhiTextureDesc.texture2D(bufferedImage.getWidth(), bufferedImage.getHeight(), PixelFormat.RGBA8).build();
                        GlTexture texture = GlTexture.create("pack_icon_" + name, descriptor, TextureFilter.LINEAR_CLAMP_TO_EDGE);
                        texture.upload(PixelLayout.RGBA, PixelType.UNSIGNED_BYTE, buffer);
                        TextureRegistry.importTexture("pack_icon_" + name, texture).withId(id).owned(true).register();
                    }, "PackProvider::loadPackIcon");
                    return id;
                } finally {
                    stream.close();
                }
            }
        } catch(Exception exception) {
            /* Pack icon failed to load, so fall back to the default icon. */
        }
        return this.defaultIcon;
    }
}
