// Stand-in for the game's render class com.mojang.blaze3d.textures.GpuTextureView: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private GpuTexture texture;
    private int baseMipLevel;
    private int mipLevels;
    public GpuTextureView() {}
    public GpuTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) { this.texture = texture; this.baseMipLevel = baseMipLevel; this.mipLevels = mipLevels; }
    public int baseMipLevel() { return baseMipLevel; }
    public void close() {}
    public int getHeight(int a0) { return 0; }
    public int getWidth(int a0) { return 0; }
    public boolean isClosed() { return false; }
    public int mipLevels() { return mipLevels; }
    public GpuTexture texture() { return texture; }
}
