// Stand-in for the game class net.minecraft.class_11391 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_11391 extends GpuTextureView {
    public class_11391() {}
    public class_11391(class_10868 a0, int a1, int a2) { super(a0, a1, a2); }
    // The GL view's own close.
    public void close() { super.close(); }
    public class_10868 method_71638() { return (class_10868) super.texture(); }
    public int method_76232(Object a0, Object a1) { return 0; }
}
