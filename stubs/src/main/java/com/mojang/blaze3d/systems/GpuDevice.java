// Stand-in for the game's render class com.mojang.blaze3d.systems.GpuDevice: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import java.util.function.Supplier;

public class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> a0, int a1, int a2) { return null; }
    public CommandEncoder createCommandEncoder() { return null; }
    public GpuTexture createTexture(String a0, int a1, TextureFormat a2, int a3, int a4, int a5, int a6) { return null; }
    public GpuTextureView createTextureView(GpuTexture a0) { return null; }
    public int getMaxTextureSize() { return 0; }
    public String getRenderer() { return null; }
    public String getVendor() { return null; }
    public String getVersion() { return null; }
}
