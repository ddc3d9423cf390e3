/*
 * Supplies an ImageHandle for the main framebuffer's color texture, building a new one only when
 * the texture id, width or height differs from the last call.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import net.minecraft.class_276;
import net.minecraft.class_310;

public class ColorTextureSupplier implements Supplier<ImageHandle> {
    private ImageHandle cached;

    @Override
    public ImageHandle get() {
        class_276 framebuffer = class_310.method_1551().method_1522();
        // Reuses the cached handle only when all three of texture id, width and height still
        // match; a resize or a new texture makes a new handle.
        boolean isOk = cached != null
                && cached.textureId == MinecraftFramebuffer.getColorTextureOf(framebuffer)
                && cached.width == framebuffer.field_1482
                && cached.height == framebuffer.field_1481;

        if (isOk) {
            return cached;
        }

        // Labels the handle RGBA8 with a 2D target and stores it for the next call to compare
        // against.
        cached = new ImageHandle(
                TextureInternalFormat.RGBA8,
                framebuffer.field_1482, framebuffer.field_1481,
                MinecraftFramebuffer.getColorTextureOf(framebuffer),
                ImageHandle.Target.TEXTURE_2D);

        return cached;
    }

}
