// Stand-in for the game class net.minecraft.class_1044 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_1044 implements AutoCloseable {
    public GpuTexture field_56974;
    public GpuTextureView field_60597;
    public class_12137 field_63613;
    public class_1044() {}
    public void close() {}
    public class_4048 method_18386() { return null; }
    public Object method_40124() { return null; }
    public void method_4527(boolean a0, boolean a1) {}
    public String method_5882() { return null; }
    // The texture's GPU texture and its view, once its contents are uploaded.
    public GpuTexture method_68004() { return field_56974; }
    public GpuTextureView method_71659() { return field_60597; }
    public Object method_75484() { return null; }
}
