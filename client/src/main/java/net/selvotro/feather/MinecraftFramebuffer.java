/*
 * Adapts a class_276 to FramebufferHandle by reading the wrapped object on every call. Nothing is
 * cached, so the ids and size follow later changes to it. The static helpers query a class_276
 * without creating a wrapper.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_276;

public class MinecraftFramebuffer implements FramebufferHandle {
    private final class_276 minecraftFramebuffer;

    public MinecraftFramebuffer(final class_276 mcFramebuffer) {
        this.minecraftFramebuffer = mcFramebuffer;
    }

    @Override
    public Object getHandle() {
        return this.minecraftFramebuffer;
    }

    @Override
    public int getFramebufferId() {
        return getFramebufferIdOf(this.minecraftFramebuffer);
    }

    @Override
    public int getColorTextureId() {
        return getColorTextureOf(this.minecraftFramebuffer);
    }

    @Override
    public int getDepthTextureId() {
        return getDepthTextureOf(this.minecraftFramebuffer);
    }

    @Override
    public int getWidth() {
        // Width comes from field_1482 and height from field_1481.
        return this.minecraftFramebuffer.field_1482;
    }

    @Override
    public int getHeight() {
        return this.minecraftFramebuffer.field_1481;
    }

    /**
     * Both attachments are cast to class_10868, so another attachment type fails with
     * ClassCastException. The id comes from the color attachment's method_68426, which is given
     * the device's method_68401 result and the depth attachment.
     */
    public static int getFramebufferIdOf(final class_276 framebuffer) {
        class_10868 colorAttachment = (class_10868) framebuffer.method_30277();
        class_10868 depthAttachment = (class_10868) framebuffer.method_30278();
        return colorAttachment
                .method_68426(((class_10865) RenderSystem.getDevice()).method_68401(), depthAttachment);
    }

    public static int getColorTextureOf(final class_276 framebuffer) {
        return ((class_10868) framebuffer.method_30277()).method_68427();
    }

    public static int getDepthTextureOf(final class_276 framebuffer) {
        return ((class_10868) framebuffer.method_30278()).method_68427();
    }
}
