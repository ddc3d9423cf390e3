// Stand-in for the game class net.minecraft.class_10868 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_10868 extends GpuTexture {
    public Object field_57882;
    public boolean field_57883;
    private int glId;
    public class_10868() {}
    public class_10868(int usage, String label, com.mojang.blaze3d.textures.TextureFormat format, int width, int height, int depthOrLayers, int mipLevels, int glId) {
        super(usage, label, format, width, height, depthOrLayers, mipLevels);
        this.glId = glId;
    }
    public int method_68426(Object a0, Object a1) { return 0; }
    public int method_68427() { return glId; }
    // Closing the texture releases its GL texture, once.
    private boolean closed;
    public void close() {
        if (!closed) {
            closed = true;
            method_71637();
        }
    }
    public void method_71637() { org.lwjgl.opengl.GL11.glDeleteTextures(glId); }
}
