// Stand-in for the game's render class com.mojang.blaze3d.buffers.GpuBuffer: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

public class GpuBuffer {
    public static Object USAGE_COPY_DST;
    public static Object USAGE_COPY_SRC;
    public static Object USAGE_INDEX;
    public static Object USAGE_UNIFORM;
    public static Object USAGE_UNIFORM_TEXEL_BUFFER;
    public static Object USAGE_VERTEX;
    public GpuBuffer() {}
    public GpuBuffer(int a0, long a1) {}
    public void close() {}
    public boolean isClosed() { return false; }
    public long size() { return 0L; }
    public GpuBufferSlice slice() { return null; }
    public GpuBufferSlice slice(long a0, long a1) { return null; }
    public GpuBufferSlice slice(int a0, int a1) { return null; }
}
