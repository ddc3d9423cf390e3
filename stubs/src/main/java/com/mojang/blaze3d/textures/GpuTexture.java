// Stand-in for the game's render class com.mojang.blaze3d.textures.GpuTexture: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private int usage;
    private String label;
    private TextureFormat format;
    private int width;
    private int height;
    private int depthOrLayers;
    private int mipLevels;

    public GpuTexture() {}
    public GpuTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.usage = usage;
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }
    public void close() {}
    public int getHeight(int mip) { return Math.max(1, height >> mip); }
    public String getLabel() { return label; }
    public int getMipLevels() { return mipLevels; }
    public int getWidth(int mip) { return Math.max(1, width >> mip); }
    public int getDepthOrLayers() { return depthOrLayers; }
    public TextureFormat getFormat() { return format; }
    public int usage() { return usage; }
}
