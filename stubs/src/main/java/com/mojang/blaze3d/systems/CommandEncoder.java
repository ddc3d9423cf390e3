// Stand-in for the game's render class com.mojang.blaze3d.systems.CommandEncoder: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.GpuFence;
import com.mojang.blaze3d.textures.GpuTexture;
import java.nio.ByteBuffer;

public class CommandEncoder {
    public void clearColorAndDepthTextures(GpuTexture a0, int a1, GpuTexture a2, double a3) {}
    public void clearColorAndDepthTextures(GpuTexture a0, int a1, GpuTexture a2, double a3, int a4, int a5, int a6, int a7) {}
    public void clearColorTexture(GpuTexture a0, int a1) {}
    public void clearDepthTexture(GpuTexture a0, double a1) {}
    public GpuFence createFence() { return null; }
    public void writeToBuffer(GpuBufferSlice a0, ByteBuffer a1) {}
}
