/*
 * Static pass-throughs to RenderSystem and to render-target textures. getScissorState returns the
 * scissor state used for render-type draws. requireTexture and requireTextureView return their
 * argument unchanged. So getColorTexture and getDepthTexture return exactly what the target gives,
 * null included.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_11219;
import net.minecraft.class_276;

public class RenderSystemHelper {

    public static class_11219 getScissorState() {
        return RenderSystem.getScissorStateForRenderTypeDraws();
    }

    public static GpuDevice getDevice() {
        GpuDevice device = RenderSystem.getDevice();

        return device;
    }

    public static GpuTexture requireTexture(GpuTexture texture) {
        return texture;
    }

    public static GpuTexture getColorTexture(class_276 target) {
        return requireTexture(target.method_30277());
    }

    public static GpuTexture getDepthTexture(class_276 target) {
        return requireTexture(target.method_30278());
    }

    public static GpuTextureView requireTextureView(GpuTextureView textureView) {
        return textureView;
    }

}
