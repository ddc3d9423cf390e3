// Stand-in for the game's render class com.mojang.blaze3d.textures.GpuTextureView: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private GpuTexture texture;
    private int baseMipLevel;
    private int mipLevels;
    public GpuTextureView() {}
    public GpuTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) { this.texture = texture; this.baseMipLevel = baseMipLevel; this.mipLevels = mipLevels; }
    public int baseMipLevel() { return baseMipLevel; }
    private boolean closed;
    public void close() { closed = true; }
    // The size of a mip level of the view: that of its texture, counted from the view's base level.
    public int getHeight(int mip) { return texture.getHeight(baseMipLevel + mip); }
    public int getWidth(int mip) { return texture.getWidth(baseMipLevel + mip); }
    public boolean isClosed() { return closed; }
    public int mipLevels() { return mipLevels; }
    public GpuTexture texture() { return texture; }
}
