// Stand-in for the game class net.minecraft.class_765 (intermediary name), the light texture: a plain stand-in written
// from the client's uses of it. Its update, each world frame, reads the options' effect scale and gamma and keeps the
// gamma it lights with, and holds the lightmap texture, lit full; no game logic beyond that (it computes no light).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.systems.RenderSystem;

public class class_765 {
    public boolean field_4135;
    public GpuTexture field_57927;
    public GpuTextureView field_60581;
    // The gamma the last update lit with.
    public float gamma;
    public void method_3313(float tickDelta) {
        class_315 options = class_310.method_1551().field_1690;
        float effectScale = options.method_42454().method_41753().floatValue();
        this.gamma = options.method_42473().method_41753().floatValue();
        if (field_57927 == null) { // the 16x16 lightmap that world text and models sample, made at the first update, lit full
            field_57927 = RenderSystem.getDevice().createTexture("Light Texture", 12, TextureFormat.RGBA8, 16, 16, 1, 1);
            field_60581 = RenderSystem.getDevice().createTextureView(field_57927);
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(field_57927, -1);
        }
    }
    public void method_3315() {}
    public void method_3316() {}
    public GpuTextureView method_71650() { return field_60581; }
}
