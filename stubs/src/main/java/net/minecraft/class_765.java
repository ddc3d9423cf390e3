// Stand-in for the game class net.minecraft.class_765 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_765 {
    public boolean field_4135;
    public GpuTexture field_57927;
    public GpuTextureView field_60581;
    public void method_3315() {}
    public void method_3316() {}
    public GpuTextureView method_71650() { return null; }
}
