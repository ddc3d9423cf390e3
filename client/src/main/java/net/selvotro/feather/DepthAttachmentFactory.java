package net.selvotro.feather;

import java.util.function.Supplier;

import net.minecraft.class_276;
import net.minecraft.class_310;

/**
 * Resolves the depth image of the game's main render target at its current size.
 */
public final class DepthAttachmentFactory implements Supplier<ImageHandle> {

    @Override
    public ImageHandle get() {
        class_276 mainTarget = class_310.method_1551().method_1522();
        return new ImageHandle(TextureInternalFormat.DEPTH, mainTarget.field_1482, mainTarget.field_1481,
                MinecraftFramebuffer.getDepthTextureOf(mainTarget), ImageHandle.Target.TEXTURE_2D);
    }
}
