// Stand-in for the game's render class com.mojang.blaze3d.buffers.GpuBufferSlice: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
    public GpuBufferSlice() {}
    public GpuBufferSlice(GpuBuffer a0, long a1, long a2) {}
    public GpuBuffer buffer() { return null; }
    public long length() { return 0L; }
    public long offset() { return 0L; }
}
