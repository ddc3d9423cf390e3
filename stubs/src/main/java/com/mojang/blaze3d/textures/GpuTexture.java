// Stand-in for the game's render class com.mojang.blaze3d.textures.GpuTexture: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    public GpuTexture() {}
    public GpuTexture(int a0, String a1, TextureFormat a2, int a3, int a4, int a5, int a6) {}
    public void close() {}
    public int getHeight(int a0) { return 0; }
    public String getLabel() { return null; }
    public int getMipLevels() { return 0; }
    public int getWidth(int a0) { return 0; }
    public int usage() { return 0; }
}
