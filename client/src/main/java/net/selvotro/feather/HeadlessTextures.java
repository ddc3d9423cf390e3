/*
 * Creates placeholder GPU textures with every size argument set to 1. Formats whose name starts
 * with DEPTH get a DEPTH32 texture cleared to depth 1.0. All other formats get an RGBA8 texture
 * cleared to 0, whatever their own layout. createTextureView creates a fresh texture on each call
 * and returns a view of it.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public final class HeadlessTextures {

    private HeadlessTextures() {}

    public static GpuTexture createTexture(
        String name,
        TextureFormat2 format
    ) {
        GpuDevice device = RenderSystemHelper.getDevice();
        boolean depth = format.name().startsWith("DEPTH");
        int usage = 13;
        GpuTexture texture = device.createTexture(
            "Wish headless " + name,
            usage,
            depth ? TextureFormat.DEPTH32 : TextureFormat.RGBA8,
            1,
            1,
            1,
            1
        );
        if (depth) {
            device.createCommandEncoder().clearDepthTexture(texture, 1.0);
        } else {
            device.createCommandEncoder().clearColorTexture(texture, 0);
        }
        return texture;
    }

    public static GpuTextureView createTextureView(String name, TextureFormat2 format) {
        return RenderSystemHelper.getDevice().createTextureView(createTexture(name, format));
    }
}
