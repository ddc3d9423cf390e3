// Stand-in for the game's render class com.mojang.blaze3d.textures.GpuTextureView: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    public int baseMipLevel() { return 0; }
    public void close() {}
    public int getHeight(int a0) { return 0; }
    public int getWidth(int a0) { return 0; }
    public boolean isClosed() { return false; }
    public int mipLevels() { return 0; }
    public GpuTexture texture() { return null; }
}
