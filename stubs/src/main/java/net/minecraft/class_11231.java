// Stand-in for the game class net.minecraft.class_11231 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_11231 {
    public GpuTextureView comp_4052() { return null; }
    public GpuTextureView comp_4053() { return null; }
    public GpuTextureView comp_4054() { return null; }
    public Object comp_5053() { return null; }
    public static class_11231 method_70899() { return null; }
    public static class_11231 method_70900(GpuTextureView a0, Object a1) { return null; }
    public static class_11231 method_70902(GpuTextureView a0, class_12137 a1) { return null; }
    public int method_71297() { return 0; }
}
