// Stand-in for the game class net.minecraft.class_276 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    public boolean field_1478;
    public int field_1481;
    public int field_1482;
    public class_276() {}
    public class_276(String a0, boolean a1) {}
    public void method_1234(int a0, int a1) {}
    public GpuTexture method_30277() { return null; }
    public GpuTexture method_30278() { return null; }
    public GpuTextureView method_71639() { return null; }
    public GpuTextureView method_71640() { return null; }
}
