// Stand-in for the game class net.minecraft.class_765 (intermediary name), the light texture: a plain stand-in written
// from the client's uses of it. Its update, each world frame, reads the options' effect scale and gamma and keeps the
// gamma it lights with; no game logic beyond that (it draws no texture).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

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
    }
    public void method_3315() {}
    public void method_3316() {}
    public GpuTextureView method_71650() { return null; }
}
